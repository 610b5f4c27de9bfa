/*
 * Does the same multipart-to-wrapped-request conversion as the Commons-based driver, but with the
 * in-house MultipartParser. Parts are read one at a time. Param parts give their string value.
 * File parts are copied to a temp file named with the filter's prefix and suffix, added to the
 * upload list, and registered as a request attribute whose name becomes the field's parameter
 * value. Repeated field names accumulate into lists, which are then turned into String arrays for
 * MultipartHttpServletRequest; non-multipart requests pass through unchanged.
 */
package net.jalmetor.servlet.upload;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import net.jalmetor.collections.ListX;
import net.jalmetor.collections.MapX;
import net.jalmetor.io.Pipe;
import net.jalmetor.newfile.Directory;
import net.jalmetor.servlet.upload.parser.FilePart;
import net.jalmetor.servlet.upload.parser.MultipartParser;
import net.jalmetor.servlet.upload.parser.ParamPart;
import net.jalmetor.servlet.upload.parser.Part;

/**
 * <p>
 * Default fileupload driver.
 * </p>
 * 
 * @see net.jalmetor.servlet.upload.FileUploadDriver
 */
public class DefaultFileUploadDriver implements FileUploadDriver {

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
	 * @see net.jalmetor.servlet.upload.FileUploadDriver#processRequest(javax.servlet.ServletRequest)
	 */
	@SuppressWarnings("unchecked")
	public ServletRequest processRequest(ServletRequest request) {
		if (MultipartParser.isMultiPartRequest(request)) {
			try {
				HttpServletRequest httpServletRequest = (HttpServletRequest) request;

				// handle request
				MultipartParser multipartParser = new MultipartParser(httpServletRequest, 15 * 1024 * 1024);

				Part p;
				Map<String, Object> paramsMap = MapX.create();
				List<UploadedFile> uploadedFileList = ListX.create();
				// The loop stops when readNextPart returns null.
				while (null != (p = multipartParser.readNextPart())) {
					String name = p.getName();
					String param;

					if (p.isParam()) {
						ParamPart pp = (ParamPart) p;
						param = pp.getStringValue();
					} else {
						FilePart fp = (FilePart) p;

						UploadedFile uploadedFile = new UploadedFile();
						uploadedFile.setFilename(fp.getFileName());
						uploadedFile.setContentType(fp.getContentType());
						uploadedFile.setParameterName(name);
						uploadedFile.setTempFile(_temp.createTempFile(_prefix, _suffix));

						// do actual copy to temp file
						Pipe pipe = new Pipe(fp.getInputStream(), uploadedFile.getTempFile().createOutputStream());
						pipe.run();
						// The file is listed only after its copy returns.
						uploadedFileList.add(uploadedFile);

						// register the file as request attribute, its name becomes the parameter value
						param = FileUploadHelper.setUploadedFile(httpServletRequest, p.getName(), uploadedFile);
					}

					// Is there already a value / or array
					Object val = paramsMap.get(name);
					// The first value is stored plain and a second one converts the entry to a
					// list; for example, id=1 then id=2 gives [1, 2].
					if (val == null) {
						paramsMap.put(name, param);
					} else if (val instanceof String) {
						List<Object> paramList = ListX.create();
						paramList.add(val);
						paramList.add(param);
						paramsMap.put(name, paramList);
					} else if (val instanceof List) {
						((List) val).add(param);
					}
				}

				// adapt map
				Map<String, String[]> finalParamsMap = MapX.create();

				for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
					String[] val;
					if (entry.getValue() instanceof String) {
						val = new String[] { (String) entry.getValue() };
					} else {
						// Any value that is not a String here is a list built above.
						List<String> paramList = (List<String>) entry.getValue();
						val = paramList.toArray(new String[paramList.size()]);
					}
					finalParamsMap.put(entry.getKey(), val);
				}

				request = new MultipartHttpServletRequest(httpServletRequest, finalParamsMap, uploadedFileList);
			} catch (Exception e) {
				// Any parse or copy failure surfaces as an unchecked exception.
				throw new RuntimeException(e);
			}
		}

		return request;
	}

	public void destroy() {
		// empty
	}
}
