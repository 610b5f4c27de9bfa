package net.jalmetor.logging;

import java.io.PrintStream;

import net.jalmetor.io.NullOutputStream;

/**
 * Logs out System.err and System.out. Ignores white space so that it does not duplicate newline information very
 * useful for capturing thirdparty logging frameworks like Java Util Logging or Log4J that don't log properly to some
 * other target.
 */
public class LoggedOutputStream extends PrintStream {

	/**
	 * the line separator string. This is the value of the line.separator property at the moment that the stream was
	 * created.
	 */
	protected static final String LINE_SEPERATOR = System.getProperty("line.separator");

	/** whether or not the internal stream has been closed. */
	protected boolean closed_ = false;

	/** the current byte buffer. */
	protected byte[] buffer_;

	/** the original byte buffer. this gets swapped back in after each flush. */
	protected final byte[] originalBuffer_;

	/**
	 * the total number of byte currently in the buffer. this is also the index of the first empty spot in the byte
	 * array.
	 */
	protected int bufferIndex_;

	/** the length of the buffer. */
	private int bufferLength_;

	/** The default number of bytes in the byte array. */
	public static final int DEFAULT_BUFFER_LENGTH = 2048;

	/** the category to log to. */
	protected Logger logger_;

	/** the priority that is used when logging the output. */
	protected Level level_;

	/**
	 * Creates the LoggedOutputStream.
	 * 
	 * @param level the priority that is used when logging the output.
	 * @param logger the logger object to be used for logging.
	 * @exception IllegalArgumentException if logger == null or level
	 * == null.
	 */
	public LoggedOutputStream(Level level, Logger logger) throws IllegalArgumentException {
		// The PrintStream base gets a stream that is never written; output is buffered here and
		// sent to the logger one line per message.
		super(new NullOutputStream());

		if (logger == null) {
			throw new IllegalArgumentException("log == null");
		}

		if (level == null) {
			throw new IllegalArgumentException("level == null");
		}

		level_ = level;

		logger_ = logger;

		bufferLength_ = DEFAULT_BUFFER_LENGTH;

		buffer_ = new byte[bufferLength_];

		originalBuffer_ = buffer_;

		bufferIndex_ = 0;

	}

	/**
	 * The logger is looked up by name through LoggerHelper.
	 */
	public LoggedOutputStream(Level level, String logger) throws IllegalArgumentException {
		this(level, LoggerHelper.getLogger(logger));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.PrintStream#close()
	 */
	@Override
	public void close() {
		// Flushes any partial line before marking the stream closed; writes after that throw.
		flush();

		closed_ = true;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.PrintStream#write(int)
	 */
	@Override
	public void write(int b) {
		if (closed_) {
			throw new RuntimeException("The stream has been closed.");
		}

		// don't log nulls
		if (b == 0) {
			return;
		}

		// would this be writing past the buffer?
		if (bufferIndex_ == bufferLength_) {
			// grow the buffer
			int oldLength = bufferLength_;
			// Doubles the capacity, for example 2048 to 4096, keeping the bytes written so far.
			int newLength = oldLength * 2;
			byte[] newBuffer = new byte[newLength];
			System.arraycopy(buffer_, 0, newBuffer, 0, oldLength);
			buffer_ = newBuffer;
			bufferLength_ = newLength;
		}

		// A newline ends the line and is not stored; a carriage return before it stays in the
		// buffer.
		if (b == '\n') {
			flush();
		} else {
			// just add it to the buffer
			buffer_[bufferIndex_] = (byte) b;
			bufferIndex_++;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.PrintStream#flush()
	 */
	@Override
	public void flush() {
		if (bufferIndex_ == 0) {
			return;
		}
		// A buffer holding exactly the line separator, one or two characters, is dropped without
		// logging so that blank separators are not logged.
		if (bufferIndex_ == LINE_SEPERATOR.length() && ((char) buffer_[0] == LINE_SEPERATOR.charAt(0)) && ((bufferIndex_ == 1) || ((bufferIndex_ == 2) && ((char) buffer_[1] == LINE_SEPERATOR.charAt(1))))) {
			reset();
			return;
		}

		// create a new string with the correct lenghth
		byte[] line = new byte[bufferIndex_];
		System.arraycopy(buffer_, 0, line, 0, bufferIndex_);
		// The bytes are decoded with the platform default charset.
		logger_.log(level_, new String(line));
		reset();
	}

	private void reset() {
		bufferIndex_ = 0;
		// just swap the buffers. put the original back in
		buffer_ = originalBuffer_;
		bufferLength_ = originalBuffer_.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(byte[] b, int off, int len) {
		// Throws NullPointerException for a null array before any byte is written.
		b.toString();
		for (int offset = 0; offset < len; offset++) {
			write(b[offset + off]);
		}
	}

}
