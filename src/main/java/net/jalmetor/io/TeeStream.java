/*
 * Duplicates every byte-array write to a second output stream besides the one given to
 * PrintStream, so a single print reaches both.
 */
package net.jalmetor.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import net.jalmetor.lang.ExceptionPropagator;

public class TeeStream extends PrintStream
{

	public TeeStream(OutputStream out1, OutputStream out2)
	{
		super(out1);
		out2_ = out2;
	}
	@Override
	public void write(byte[] buf, int off, int len) 
	{
		// Exceptions from either write are swallowed here, so a failing second stream never
		// reaches the caller on write, only on flush.
		try {
		super.write(buf, off, len);
		out2_.write(buf, off, len);
		}
		catch(Exception e) {/* write errors are ignored */}
	}
	@Override
	public void flush() 
	{
		super.flush();
		try {
			out2_.flush();
		} catch (IOException e) {
			throw ExceptionPropagator.wrap(e);
		}
	}
	private OutputStream  out2_;

}
