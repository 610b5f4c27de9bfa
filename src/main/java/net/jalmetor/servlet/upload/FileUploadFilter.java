/*
 * Replaces multipart requests with a parsed request before the rest of the chain runs, and deletes
 * the uploaded temp files afterwards. init resolves the WEB-INF/tmp-file-upload directory of the
 * web application, creates it, empties it of leftovers, and then hands itself to the driver so the
 * driver can copy the directory, prefix and suffix. The driver defaults to the Commons-based one.
 * A replacement driver must be set before init, because only init passes the settings on.
 */
package net.jalmetor.servlet.upload;

import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.Directory;
import net.jalmetor.servlet.BeanSetterFilter;

/**
 * <p>
 * Filter for fileupload.
 * </p>
 */
@Singleton
public class FileUploadFilter extends BeanSetterFilter {
	private static final Logger logger = LoggerHelper.getLogger();

	private Directory _temp;
	/**
	 * The driver copies this at init, so changing it afterwards does not reach the current driver.
	 */
	private String _prefix = "upload";
	private String _suffix = "temp";
	/**
	 * When true, temp files are deleted after the chain returns.
	 */
	private boolean _cleanup = true;

	private FileUploadDriver _fileUploadDriver = new CommonsFileUploadDriver();

	public String getPrefix() {
		return _prefix;
	}

	public void setPrefix(String prefix) {
		_prefix = prefix;
	}

	public FileUploadDriver getFileUploadDriver() {
		return _fileUploadDriver;
	}

	public void setFileUploadDriver(FileUploadDriver driver) {
		_fileUploadDriver = driver;
	}

	public Directory getTemp() {
		return _temp;
	}

	public String getSuffix() {
		return _suffix;
	}

	public void setSuffix(String suffix) {
		_suffix = suffix;
	}

	public boolean isCleanup() {
		return _cleanup;
	}

	public void setCleanup(boolean cleanup) {
		_cleanup = cleanup;
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		super.init(filterConfig);
		_temp = new Directory(filterConfig.getServletContext().getRealPath("WEB-INF/tmp-file-upload/"));
		_temp.makeDirectories();

		// cleanup old uploads
		try {
			// Failures are ignored so leftover files cannot stop the filter from starting.
			_temp.deleteTree(false);
		} catch (Exception e) {
			// ignore failures while cleaning up
		}
		// Must come after _temp is set, because the driver copies it now.
		_fileUploadDriver.setFileUploadFilter(this);
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException,
			IOException {
		try {
			request = _fileUploadDriver.processRequest(request);

			chain.doFilter(request, response);

			// Cleanup runs only when the chain returns normally; an exception skips it.
			if (isCleanup() && request instanceof MultipartHttpServletRequest) {
				try {
					((MultipartHttpServletRequest) request).cleanup();
				} catch (Exception e) {
					logger.debug("cleanup failed", e);
				}
			}

		} catch (Exception e) {
			// Failures from parsing or from downstream are passed through ExceptionPropagator.wrap
			// before being rethrown.
			throw ExceptionPropagator.wrap(e);
		}
	}

	public void destroy() {
		// empty
	}
}
