package net.jalmetor.servlet.upload;

import net.jalmetor.newfile.File;
import net.jalmetor.servlet.WebRequest;

/**
 * A file received in a multipart request, stored in a temp file until the request ends.
 */
public class UploadedFile {
	private String _filename;
	private String _parameterName;
	private String _contentType;
	private File _tempFile;

	/**
	 * The value is the request-attribute name that FileUploadHelper.setUploadedFile returned; gives
	 * that attribute of the current request, or null.
	 */
	public static UploadedFile getUploadedFile(String value) {
		WebRequest request = WebRequest.getImpl();
		if (request == null || value == null) {
			return null;
		}
		Object file = request.getHttpServletRequest().getAttribute(value);
		return file instanceof UploadedFile ? (UploadedFile) file : null;
	}

	public String getFilename() {
		return _filename;
	}

	public void setFilename(String filename) {
		_filename = filename;
	}

	public String getParameterName() {
		return _parameterName;
	}

	public void setParameterName(String parameterName) {
		_parameterName = parameterName;
	}

	public String getContentType() {
		return _contentType;
	}

	public void setContentType(String contentType) {
		_contentType = contentType;
	}

	public File getTempFile() {
		return _tempFile;
	}

	public void setTempFile(File tempFile) {
		_tempFile = tempFile;
	}
}
