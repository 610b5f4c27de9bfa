/*
 * Gzip-compresses responses for clients whose Accept-Encoding header contains gzip. For each HTTP
 * request it first honours a gzip=false opt-out parameter, then scans Accept-Encoding. When gzip
 * is accepted, the response is wrapped in a CompressionServletResponseWrapper whose buffer size is
 * the configured minimum size. After the chain returns or throws, the wrapper is finished in a
 * finally block, so buffered bytes and the gzip trailer are written even if downstream fails.
 */
package net.jalmetor.servlet.compress;

import com.google.inject.Singleton;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

@Singleton
public class CompressionFilter implements Filter {
	private static final Logger logger = LoggerHelper.getLogger();

	private FilterConfig _config = null;

	/**
	 * Number of bytes buffered before compression starts; the default is 1024 and the init
	 * parameter can override it. Responses shorter than this go out uncompressed.
	 */
	protected int _minimumSizeToCompress = 1024;

	public void init(FilterConfig config) {
		_config = config;

		if (_config != null) {
			String sizeString = _config.getInitParameter("minimumSizeToCompress");

			if (sizeString != null) {
				// A non-numeric value makes parseInt throw NumberFormatException out of init.
				_minimumSizeToCompress = Integer.parseInt(sizeString);
			}
		}
		logger.trace("_minimumSizeToCompress = {}", _minimumSizeToCompress);
	}

	public void destroy() {
		_config = null;
	}

	/**
	 * Wraps the response in a gzip compressing wrapper when the client
	 * accepts gzip encoding.
	 */
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		ServletResponse response = res;

		boolean supportsGzip = false;

		String requestURI = "";
		if (req instanceof HttpServletRequest) {
			HttpServletRequest request = (HttpServletRequest) req;
			requestURI = request.getRequestURI();

			logger.trace("requestURI = " + request.getRequestURI());

			// The gzip=false opt-out skips the header check and the wrapper entirely.
			if ("false".equals(request.getParameter("gzip"))) {
				logger
						.trace("got parameter gzip=false --> don't compress, just chain filter");
				chain.doFilter(request, response);
				return;

			}

			Enumeration headers = request.getHeaders("Accept-Encoding");

			while (headers.hasMoreElements()) {
				String headerstring = (String) headers.nextElement();

				// This is a substring match, so a value such as "gzip, deflate" or "x-gzip"
				// counts.
				if (headerstring.indexOf("gzip") != -1) {

					supportsGzip = true;

					break;
				}

			}
			if (supportsGzip)
				logger.trace("supports compression");
			else
				logger.trace("no support for compresion");

		}

		CompressionServletResponseWrapper wrappedResponse = null;

		// Non-HTTP requests leave supportsGzip false, so they are passed through unwrapped.
		if (supportsGzip && response instanceof HttpServletResponse) {
			wrappedResponse = new CompressionServletResponseWrapper(
					(HttpServletResponse) response);

			wrappedResponse.setMinimumSizeToCompress(_minimumSizeToCompress);
			response = wrappedResponse;

			logger.trace("doFilter gets called with compression");

		} else
			logger.trace("doFilter gets called wo compression");

		try {
			chain.doFilter(req, response);
		} finally {
			if (wrappedResponse != null) {
				// Closing the wrapper's writer or stream writes any bytes still buffered; the URI
				// is used only for the size log.
				wrappedResponse.finishResponse(requestURI);
			}
		}

	}

	public void setFilterConfig(FilterConfig filterConfig) {
		// Runs init again, so the minimum size is re-read from the new config.
		this.init(filterConfig);

	}

	public FilterConfig getFilterConfig() {
		return _config;
	}

}
