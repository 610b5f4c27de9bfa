/*
 * Helpers for closing resources, draining streams and readers, and turning objects into bytes and
 * back. readFully and readLines close the input stream they are given, while readFully(Reader)
 * leaves its reader open. IO failures are rethrown through ExceptionPropagator.wrap, except in
 * close, which only logs them.
 */
package net.jalmetor.io;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.List;

import net.jalmetor.collections.ListX;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
 * Stream helpers. close accepts null and only logs a failure, so it can be called from
 * finally blocks.
 */
public class IOHelper
{
	/**
	 * Used only by close, to record failures at debug level.
	 */
	private static final Logger logger = LoggerHelper.getLogger();

	/**
	 * Closes a stream, writer, JDBC connection, statement or result set.
	 */
	public static void close(AutoCloseable closeable)
	{
		// A failed close is logged, not thrown, so an exception already leaving a try block is not
		// replaced by the close error.
		try { if (closeable != null) closeable.close(); }
		catch (Exception e) { logger.debug("close failed", e); }
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] readFully(InputStream in)
	{
		// The finally closes the stream even when Pipe.process throws.
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new Pipe(in, out).process();
			return out.toByteArray();
		}
		finally { close(in); }
	}

	public static String readFully(Reader reader)
	{
		// The reader is not closed here; the caller keeps that duty.
		StringWriter writer = new StringWriter();
		new Pipe(reader, writer).process();
		return writer.toString();
	}

	/**
	 * Reads the stream's lines and closes it.
	 */
	public static List<String> readLines(InputStream in)
	{
		try
		{
			List<String> lines = ListX.create();
			// InputStreamReader without a charset decodes with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			// readLine strips the line ending, so "a\r\nb" gives ["a", "b"].
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				lines.add(line);
			}
			return lines;
		}
		catch (IOException e) { throw ExceptionPropagator.wrap(e); }
		finally { close(in); }
	}

	public static byte[] serializeObject(Object object)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing before toByteArray flushes the bytes that ObjectOutputStream still holds in
			// its buffer.
			out.close();
			return bytes.toByteArray();
		}
		catch (IOException e) { throw ExceptionPropagator.wrap(e); }
	}

	@SuppressWarnings("unchecked")
	public static <T> T deserializeObject(byte[] bytes)
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			// The cast is unchecked, so a wrong T fails with ClassCastException where the caller
			// assigns the result, not here; ClassNotFoundException is wrapped by the catch below.
			try { return (T) in.readObject(); }
			finally { in.close(); }
		}
		catch (Exception e) { throw ExceptionPropagator.wrap(e); }
	}
}
