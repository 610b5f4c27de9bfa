/*
 * Copies everything from one input to one output until the input ends, either as byte streams or
 * as a character reader and writer, depending on the constructor used. process picks the mode by
 * whether a reader was set. Each chunk of up to 8192 units is flushed right after it is written.
 * Errors are rethrown wrapped by ExceptionPropagator.
 */
package net.jalmetor.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.SocketException;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
* Pipe forwards data between an <code>InputStream</code> and an
* <code>OutputStream</code>. Once init, can either be invoked directly
* (via <code>process()</code>) or in a separate thread
* (via <code>run()</code>).
*/
public class Pipe implements Runnable
{
	public Pipe(InputStream in, OutputStream out)
	{
		in_ = in;
		out_ = out;
	}

	public Pipe(Reader in, Writer out)
	{
		reader_ = in;
		writer_ = out;
	}

	public void process()
	{
		if (reader_==null) {
			processStreams();
		} else {
			processReader();
		}
	}

	private void processReader()
	{
		try 
		{
			char[] buffer = new char[8192];
			int read;
			// Both sides are closed only once the end of input is reached; when an error occurs
			// they are left open.
			while ((read=reader_.read(buffer)) != -1) {
				logger.trace("forwarding {} bytes", read);
				writer_.write(buffer, 0, read);
				writer_.flush();
			}
			reader_.close();
			writer_.close();

		}
		catch(Exception e) 
		{
			throw ExceptionPropagator.wrap(e);
		}
	}

	public void run()
	{
		process();
	}

	private void processStreams()
	{
		int read;
		byte[] array = new byte[8192];

		try
		{
			while (true)
			{
				read = in_.read(array);
				if (read == -1)
				{
					break;
				}
				logger.trace("forwarding {} bytes", read);
				out_.write(array, 0, read);
				out_.flush();
			}
		}
		catch(SocketException e)
		{
			// A SocketException with exactly this message is taken as the end of the data, and the
			// pipe then finishes normally.
			if ("Socket closed".equals(e.getMessage())) 
			{
				// the socket was closed, nothing more to forward
			}
			else
			{
				throw ExceptionPropagator.wrap(e);						
			}
		}
		catch(Exception e)
		{
			throw ExceptionPropagator.wrap(e);
		}
		finally
		{
			// Both streams are closed whether the copy ended normally or by an exception.
			IOHelper.close(in_);
			IOHelper.close(out_);
		}

	}

	private InputStream in_;
	private OutputStream out_;
	private Reader reader_;
	private Writer writer_;

	private static final Logger logger  = LoggerHelper.getLogger();
}
