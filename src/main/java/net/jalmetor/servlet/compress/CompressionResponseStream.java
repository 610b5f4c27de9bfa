/*
 * Buffers the first bytes of a response and switches to gzip only once more than a threshold has
 * been written. Writes go into a fixed buffer sized by setBuffer. When data no longer fits, the
 * buffer is drained through writeToGZip, which creates the gzip stream on first use and adds the
 * Content-Encoding header, or writes plain output if the response is already committed. close
 * either finishes the gzip stream or writes the leftover buffer uncompressed, so output that fits
 * in the buffer is never compressed.
 */
package net.jalmetor.servlet.compress;

import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.jalmetor.io.ByteCountingStream;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class CompressionResponseStream extends ServletOutputStream {
	private final Logger logger = LoggerHelper.getLogger();

	/**
	 * Also the buffer length; set by setBuffer.
	 */
	private int _compressionThreshold = 0;

	private byte _buffer[] = null;

	private int _bufferCount = 0;

	/**
	 * Null until the first flush to gzip. After that it is either a gzip stream over _output, or
	 * _output itself when the response was already committed.
	 */
	private ByteCountingStream _gzipstream = null;

	private boolean _closed = false;

	private int _length = -1;

	private HttpServletResponse _response = null;

	/**
	 * Counts the bytes actually handed to the container, which are the compressed bytes when gzip
	 * is active.
	 */
	private ByteCountingStream _output = null;

	private Integer _compressByteCount;

	private Integer _uncompressedByteCount;

	public CompressionResponseStream(HttpServletResponse response)
			throws IOException {
		super();
		_closed = false;
		_response = response;
		_output = new ByteCountingStream(response.getOutputStream());
	}

	/**
	 * Must be called before any write, because _buffer is null until then.
	 */
	protected void setBuffer(int size) {
		_compressionThreshold = size;
		_buffer = new byte[_compressionThreshold];
		logger.trace("buffer is set to {}", _compressionThreshold);

	}

	public void close() throws IOException {
		logger.trace("close()");
		if (_closed) {
			throw new IOException("This output stream has already been closed");
		}

		// With gzip active, the remaining buffered bytes go through it, and closing it writes the
		// gzip trailer.
		if (_gzipstream != null) {
			flushToGZip();
			_gzipstream.close();

			// Counts what went into the gzip stream, which is the uncompressed size.
			_uncompressedByteCount = _gzipstream.getByteCount();

			_gzipstream = null;
		} else {
			// Gzip never started because all output fit in the buffer, so it goes out uncompressed
			// and _uncompressedByteCount stays null.
			if (_bufferCount > 0) {
				_output.write(_buffer, 0, _bufferCount);
				_bufferCount = 0;
			}
		}

		_output.close();
		_compressByteCount = _output.getByteCount();

		_closed = true;
	}

	public void flush() throws IOException {
		if (_closed) {
			throw new IOException("Cannot flush a closed output stream");
		}
		// Buffered bytes are not flushed here, so a flush before the threshold is reached sends
		// nothing.
		if (_gzipstream != null) {
			_gzipstream.flush();
		}
	}

	public void flushToGZip() throws IOException {

		if (_bufferCount > 0) {

			writeToGZip(_buffer, 0, _bufferCount);

			_bufferCount = 0;
		}

	}

	public void write(int b) throws IOException {
		if (_closed) {
			throw new IOException("Cannot write to a closed output stream");
		}

		// A full buffer is drained to gzip before the byte is added, so the index never runs past
		// the buffer.
		if (_bufferCount >= _buffer.length) {
			flushToGZip();
		}

		_buffer[_bufferCount++] = (byte) b;
	}

	public void write(byte b[]) throws IOException {
		write(b, 0, b.length);
	}

	public void write(byte b[], int off, int len) throws IOException {

		if (_closed) {
			throw new IOException("Cannot write to a closed output stream");
		}

		// Zero-length writes return early, so they never start compression.
		if (len == 0) {
			return;
		}

		// Can we fill the current buffer? -> write into buffer
		if (len <= (_buffer.length - _bufferCount)) {
			System.arraycopy(b, off, _buffer, _bufferCount, len);
			_bufferCount += len;
			return;
		}

		// flush buffer to gzip
		flushToGZip();

		// flush operation has buffer empty again, can we fill it
		// completely now ? -> into buffer
		if (len <= (_buffer.length - _bufferCount)) {
			// With a threshold of 1024 and 1000 bytes buffered, a 100-byte write does not fit in
			// the 24 free bytes. The 1000 bytes are flushed to gzip and the 100 bytes land here. A
			// 5000-byte write would still not fit and would go straight to gzip below.
			System.arraycopy(b, off, _buffer, _bufferCount, len);
			_bufferCount += len;
			return;
		}

		// sufficient data for compression -> write to gzip
		writeToGZip(b, off, len);
	}

	public void writeToGZip(byte b[], int off, int len) throws IOException {
		// Only the first call decides the mode; later calls reuse _gzipstream.
		if (_gzipstream == null) {
			// a committed response can no longer get the gzip header, so
			// write uncompressed in that case
			if (_response.isCommitted()) {
				_gzipstream = _output;
			} else {
				// The header can only be added before the response commits, which is why the
				// committed case skips gzip.
				_response.addHeader("Content-Encoding", "gzip");
				_gzipstream = new ByteCountingStream(new GZIPOutputStream(
						_output));
			}
		}

		_gzipstream.write(b, off, len);

	}

	public boolean closed() {
		return (this._closed);
	}

	public Integer getUnCompressedByteCount() {
		return _uncompressedByteCount;
	}

	public Integer getCompressedByteCount() {
		return _compressByteCount;
	}

}
