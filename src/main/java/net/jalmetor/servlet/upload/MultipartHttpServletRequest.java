/*
 * Answers every parameter query from a map parsed out of a multipart body rather than from the
 * container, and holds the list of uploaded temp files so cleanup can delete them once the request
 * is done. Each map value is a String array, matching the servlet API shape, and getParameter
 * returns its first element.
 */
package net.jalmetor.servlet.upload;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

final class MultipartHttpServletRequest extends HttpServletRequestWrapper {

	private static final Logger logger = LoggerHelper.getLogger();

	private List<UploadedFile> _uploadedFiles;
	/**
	 * getParameterMap returns this map itself, so callers see the live map.
	 */
	private Map<String, String[]> _finalParmsMap;

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 * 
	 * @param request
	 *            the wrapped request
	 * @param finalParmsMap
	 *            the parsed parameters
	 * @param uploadedFileList
	 *            the uploaded files
	 */
	MultipartHttpServletRequest(HttpServletRequest request, Map<String, String[]> finalParmsMap,
			List<UploadedFile> uploadedFileList) {
		super(request);
		_finalParmsMap = finalParmsMap;
		_uploadedFiles = uploadedFileList;
	}

	public String getParameter(String name) {
		String[] values = _finalParmsMap.get(name);
		// Missing names and empty arrays both yield null.
		if (values != null && values.length > 0) {
			return values[0];
		}
		return null;
	}

	public Map getParameterMap() {
		return _finalParmsMap;
	}

	public Enumeration getParameterNames() {
		// Adapts the key iterator to the Enumeration type, following the map's key order.
		final Iterator parameterNames = _finalParmsMap.keySet().iterator();
		return new Enumeration() {
			public boolean hasMoreElements() {
				return parameterNames.hasNext();
			}

			public Object nextElement() {
				return parameterNames.next();
			}
		};
	}

	public String[] getParameterValues(String name) {
		return _finalParmsMap.get(name);
	}

	public void cleanup() {
		for (UploadedFile file : _uploadedFiles) {
			// Files that are already gone are skipped, and delete failures are only logged, so one
			// file cannot stop the rest.
			if (file.getTempFile().exists()) {
				try {
					file.getTempFile().delete();
				} catch (Exception e) {
					logger.debug("unable to cleanup temp file {}", file.getTempFile(), e);
				}
			}
		}
	}
}
