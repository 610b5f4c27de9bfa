/*
 * Wraps an output stream, forwarding every write, flush and close to it while counting the bytes
 * passed through the three write methods. The count is an int, so it wraps around past
 * Integer.MAX_VALUE bytes.
 */
package net.jalmetor.io;

import java.io.IOException;
import java.io.OutputStream;

public class ByteCountingStream extends OutputStream
{

	public ByteCountingStream(OutputStream o)
	{
		_delegate = o;
	}
	public int getByteCount()
	{
		return _byteCount;
	}
	public OutputStream getDelegate()
	{
		return _delegate;
	}
	@Override
	public void close() throws IOException
	{	
		_delegate.close();
	}
	@Override
	public void flush() throws IOException
	{	
		_delegate.flush();
	}
	private OutputStream _delegate;
	@Override
	public void write(byte[] b) throws IOException
	{	
		_delegate.write(b);
		_byteCount += b.length;
	}
	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		_delegate.write(b, off, len);
		// Adds len rather than b.length, since only that slice of the array was written.
		_byteCount += len;
	}
	@Override
	public void write(int b) throws IOException
	{
		_delegate.write(b);
		_byteCount++;
	}
	private int _byteCount;

}
