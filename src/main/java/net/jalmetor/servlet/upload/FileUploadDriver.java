package net.jalmetor.servlet.upload;

import javax.servlet.ServletRequest;

/**
 * <p>
 * Interface for a FileUploadDriver.
 * </p>
 */
public interface FileUploadDriver {

	/**
	 * Receives prefix, suffix and temp directory from the filter.
	 */
	void setFileUploadFilter(FileUploadFilter filter);

	/**
	 * Returns either the original request or a parsing wrapper.
	 */
	ServletRequest processRequest(ServletRequest request);

}
