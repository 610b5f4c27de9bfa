package net.jalmetor.io;

import java.io.IOException;
import java.io.OutputStream;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
 * output stream for writing into oblivion.  no errors or exceptions just output.
 * 
 */
public class NullOutputStream extends OutputStream
{

	/**
	 * Only the single-byte write is overridden. Array writes reach it through the per-byte loop of
	 * OutputStream.
	 */
	public void write(int b) throws IOException 
	{
		// noop.  that's how it rolls.
	}

	private static final Logger logger  = LoggerHelper.getLogger();

}
