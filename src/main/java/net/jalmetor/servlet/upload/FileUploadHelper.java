package net.jalmetor.servlet.upload;

import javax.servlet.http.HttpServletRequest;

/**
 * Stores uploaded files as request attributes under names derived from the parameter name.
 */
public class FileUploadHelper {

	/**
	 * <p>
	 * Retrieve an uploaded file given the parameter name of the upload request.
	 * </p>
	 */
	public static UploadedFile getUploadedFile(HttpServletRequest request, String parameterName) {
		return (UploadedFile) request.getAttribute(getAttributeName(parameterName));
	}

	/**
	 * <p>
	 * Sets the uploaded file in the request and returns the attribute name used.
	 * </p>
	 */
	public static String setUploadedFile(HttpServletRequest request, String parameterName, UploadedFile uploadedFile) {
		String attributeName = getAttributeName(parameterName);
		request.setAttribute(attributeName, uploadedFile);
		return attributeName;
	}

	public static String getAttributeName(String parameterName) {
		// For example, parameter "photo" maps to
		// "photo-net.jalmetor.servlet.upload.FileUploadDriver".
		return parameterName + "-" + FileUploadDriver.class.getName();
	}
}
