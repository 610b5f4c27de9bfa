/*
 * Copies an input stream to an output stream one byte at a time on its own thread, which the
 * constructor starts at once.
 */
package net.jalmetor.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>A <code>Runnable</code> object that echoes or forwards through.</p>
 */
class EchoThread extends Thread
{
	EchoThread(InputStream in, OutputStream out)
	{
		in_ = in;
		out_ = out;
		start();
	}

	InputStream in_;
	OutputStream out_;

	public void run()
	{
		try
		{
			int b;

			while (true)
			{
				b = in_.read();
				if(b == -1)
					break;
				out_.write(b);
			}
		}
		catch(Exception ex)
		{
			// Any failure ends the copy after printing the stack trace, and neither stream is
			// closed here.
			ex.printStackTrace();
		}
	}
}
