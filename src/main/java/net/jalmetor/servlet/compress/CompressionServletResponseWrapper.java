/*
 * Routes servlet output through a CompressionResponseStream. getOutputStream and getWriter create
 * one stream on first use, sized to the configured minimum, and keep the servlet rule that only
 * one of the two may be used. The writer wraps that same stream, using the response character
 * encoding when one is set. finishResponse, called by the filter after the chain, closes the
 * writer or stream so buffered and gzip data are written, then logs both sizes.
 */
package net.jalmetor.servlet.compress;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class CompressionServletResponseWrapper extends
		HttpServletResponseWrapper {

	private final Logger logger = LoggerHelper.getLogger();

	public CompressionServletResponseWrapper(HttpServletResponse response) {
		super(response);
		// The stream is built on this container response, so the Content-Encoding header it adds
		// bypasses this wrapper.
		_origResponse = response;

		logger.trace("new CompressionServletResponseWrapper()");
	}

	protected HttpServletResponse _origResponse = null;

	protected CompressionResponseStream _stream = null;

	protected PrintWriter _writer = null;

	/**
	 * Used as the stream's buffer size. It must be set before the first getOutputStream or
	 * getWriter call, because createOutputStream reads it then.
	 */
	protected int _minimumSizetoCompress = 0;

	protected String _contentType = null;

	/**
	 * @see javax.servlet.ServletResponse#setContentType(java.lang.String)
	 */
	public void setContentType(String contentType) {
		logger.trace("setContentType to {}", contentType);
		_contentType = contentType;

		_origResponse.setContentType(contentType);
	}

	public void setContentLength(int size) {
		// not deliver size because the gzip compression afterwards
		// will not work properly
	}

	public void setMinimumSizeToCompress(int size) {
		logger.trace("setMinimumSizeToCompress() to {}", size);
		_minimumSizetoCompress = size;
	}

	public CompressionResponseStream createOutputStream() throws IOException {

		logger.trace("createOutputStream called");

		// Create and return a CompressionResponseStream
		CompressionResponseStream stream = new CompressionResponseStream(
				_origResponse);

		stream.setBuffer(_minimumSizetoCompress);

		return stream;
	}

	public void finishResponse(String requestURI) {
		try {
			if (_writer != null) {
				// Closing the PrintWriter closes the stream beneath it too, which is why _stream
				// is not closed again; a second close would throw.
				_writer.close();
			} else if (_stream != null) {
				_stream.close();
			}

			if (_stream != null)// no stream exists, in case someone is just
			// reading content
			{
				// The uncompressed size is null when the output stayed under the threshold.
				logger.debug("{}   original size = {}  compressed size = {}",
						requestURI,
						_stream.getUnCompressedByteCount(),
						_stream.getCompressedByteCount());
			}

		} catch (IOException e) {
		}
	}

	/**
	 * @see javax.servlet.ServletResponse#flushBuffer()
	 */
	public void flushBuffer() throws IOException {
		// Before any output is requested there is no stream and nothing to flush; the container
		// response is not flushed here.
		if (_stream != null) {
			logger.trace("flushBuffer()");
			_stream.flush();
		}
	}

	public ServletOutputStream getOutputStream() throws IOException {
		if (_writer != null) {
			throw new IllegalStateException(
					"getWriter() has already been called for this response");
		}

		// Repeated calls return the same stream.
		if (_stream == null)
			_stream = createOutputStream();
		logger.trace("stream is set to {} in getOutputStream", _stream);
		return (_stream);
	}

	/**
	 * @see javax.servlet.ServletResponse#getWriter()
	 */
	public PrintWriter getWriter() throws IOException {
		if (_writer != null) {
			return _writer;
		}

		if (_stream != null) {
			throw new IllegalStateException(
					"getOutputStream() has already been called for this response");
		}

		// Reached only on the first call, while no stream exists yet.
		_stream = createOutputStream();

		logger.trace("stream is set to {} in getWriter", _stream);

		String charEnc = _origResponse.getCharacterEncoding();
		logger.trace("character encoding is {}", charEnc);

		// Without an encoding, the PrintWriter uses the platform default charset.
		if (charEnc != null) {
			_writer = new PrintWriter(new OutputStreamWriter(_stream, charEnc));
		} else {
			_writer = new PrintWriter(_stream);
		}

		return (_writer);
	}

}
