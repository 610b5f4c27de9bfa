package net.jalmetor.io;

import java.io.InputStream;

public class StreamHelper
{
	/**
	 * Closes the stream, accepting null and swallowing any error.
	 */
	public static void forcedClose(InputStream in)
	{
		IOHelper.close(in);
	}
}
