/*
 * Turns a multipart HTTP request into a wrapped request whose parameters and uploaded files are
 * read up front with the Commons FileUpload streaming API. Each plain field becomes a string
 * parameter. Each file part is copied into a new temp file in the directory supplied by the filter
 * and registered as a request attribute through FileUploadHelper; the attribute name becomes its
 * parameter value. Values are collected per field name, turned into String arrays, and handed with
 * the file list to MultipartHttpServletRequest. setFileUploadFilter must run before
 * processRequest, and non-multipart requests are returned unchanged.
 */
package net.jalmetor.servlet.upload;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import net.jalmetor.collections.ListX;
import net.jalmetor.collections.MapX;
import net.jalmetor.io.Pipe;
import net.jalmetor.newfile.Directory;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

/**
 * <p>
 * Fileupload driver using commons-fileupload.
 * </p>
 * 
 * @see net.jalmetor.servlet.upload.FileUploadDriver
 */
public class CommonsFileUploadDriver implements FileUploadDriver {

	/**
	 * Copied from the filter in setFileUploadFilter, together with the two fields below; _temp
	 * must be non-null before a file part arrives.
	 */
	private String _prefix;
	private String _suffix;
	private Directory _temp;

	/**
	 * @see net.jalmetor.servlet.upload.FileUploadDriver#setFileUploadFilter(net.jalmetor.servlet.upload.FileUploadFilter)
	 */
	public void setFileUploadFilter(FileUploadFilter filter) {
		_prefix = filter.getPrefix();
		_suffix = filter.getSuffix();
		_temp = filter.getTemp();
	}

	/**
	 * @return Returns the prefix.
	 **/
	public String getPrefix() {
		return _prefix;
	}

	/**
	 * @param prefix
	 *            The prefix to set.
	 **/
	public void setPrefix(String prefix) {
		_prefix = prefix;
	}

	/**
	 * @return Returns the suffix.
	 **/
	public String getSuffix() {
		return _suffix;
	}

	/**
	 * @param suffix
	 *            The suffix to set.
	 **/
	public void setSuffix(String suffix) {
		_suffix = suffix;
	}

	/**
	 * @return Returns the temp.
	 **/
	public Directory getTemp() {
		return _temp;
	}

	/**
	 * @param temp
	 *            The temp to set.
	 **/
	public void setTemp(Directory temp) {
		_temp = temp;
	}

	/**
	 * @see net.jalmetor.servlet.upload.FileUploadDriver#processRequest(javax.servlet.ServletRequest)
	 */
	@SuppressWarnings("unchecked")
	public ServletRequest processRequest(ServletRequest request) {
		if (request instanceof HttpServletRequest) {
			if (ServletFileUpload.isMultipartContent((HttpServletRequest) request)) {
				try {
					HttpServletRequest httpServletRequest = (HttpServletRequest) request;

					// Create a new file upload handler
					ServletFileUpload upload = new ServletFileUpload();
					// Caps the whole request at 15 MiB, which is 15,728,640 bytes.
					upload.setSizeMax(15 * 1024 * 1024);

					Map<String, Object> paramsMap = MapX.create();
					List<UploadedFile> uploadedFileList = ListX.create();

					// Parse the request
					FileItemIterator iter = upload.getItemIterator(httpServletRequest);
					while (iter.hasNext()) {
						FileItemStream item = iter.next();
						String name = item.getFieldName();
						// In the streaming API each item's stream is read before iter.next() moves
						// on, which is why the copy happens inside the loop.
						InputStream stream = item.openStream();

						Object param;
						if (item.isFormField()) {
							param = Streams.asString(stream);

						} else {
							UploadedFile uploadedFile = new UploadedFile();
							uploadedFile.setFilename(item.getName());
							uploadedFile.setParameterName(name);
							uploadedFile.setContentType(item.getContentType());
							uploadedFile.setTempFile(_temp.createTempFile(_prefix, _suffix));
							uploadedFileList.add(uploadedFile);

							// do actual copy to temp file
							Pipe pipe = new Pipe(stream, uploadedFile.getTempFile().createOutputStream());
							pipe.run();

							// A file field's parameter value is the attribute name; for example,
							// field photo yields
							// "photo-net.jalmetor.servlet.upload.FileUploadDriver".
							param = FileUploadHelper.setUploadedFile(httpServletRequest, name, uploadedFile);
						}
						// Is there already a value / or array
						Object val = paramsMap.get(name);
						// The first value is stored bare, a second one turns the entry into a
						// list, and later values are appended. For example, tag=a, tag=b, tag=c
						// gives [a, b, c].
						if (val == null) {
							paramsMap.put(name, param);
						} else if (val instanceof String) {
							List<Object> valueList = ListX.create();
							valueList.add(val);
							valueList.add(param);
							paramsMap.put(name, valueList);
						} else if (val instanceof List) {
							((List) val).add(param);
						}
					}

					// adapt map
					Map<String, String[]> finalParamsMap = MapX.create();

					for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
						String[] val;
						// A single value becomes a one-element array, and a list is copied in
						// arrival order.
						if (entry.getValue() instanceof String) {
							val = new String[] { (String) entry.getValue() };
						} else {
							List<String> paramList = (List<String>) entry.getValue();
							val = paramList.toArray(new String[paramList.size()]);
						}
						finalParamsMap.put(entry.getKey(), val);
					}

					// The caller's request is replaced only for multipart input.
					request = new MultipartHttpServletRequest(httpServletRequest, finalParamsMap, uploadedFileList);
				} catch (Exception e) {
					// Parse and copy failures, including exceeding the size limit, reach the
					// filter as unchecked exceptions.
					throw new RuntimeException(e);
				}
			}
		}

		return request;
	}

	public void destroy() {
		// empty
	}

}
