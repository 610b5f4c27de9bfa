/*
 * Reads an input stream to its end into one byte array, all inside the constructor, which can then
 * be read back as bytes or as a string. Data lands in a list of fixed 30720-byte arrays that are
 * joined once the stream ends. Any IOException, including going over the byte limit, comes out
 * wrapped by ExceptionPropagator.
 */
package net.jalmetor.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.jalmetor.lang.ExceptionPropagator;

public class BytesBuilder 
{
	private byte[] finalBuffer_;

	public BytesBuilder(InputStream in)
	{
		this(in, Integer.MAX_VALUE);
	}
	
	public BytesBuilder(InputStream in, int max)
	{
		try
		{
			DataInputStream i = new DataInputStream(in);
			List<byte[]> buffers = new ArrayList<byte[]>();
			int read = 0;
			int totalRead = 0;
			int bufferLength = BUFFER_SIZE;
			byte[] buffer = new byte[bufferLength];
			int pos = 0;
			int length = buffer.length;
			// After a short read the same array stays in use and filling resumes at pos, so each
			// array is added to the list only once, on its first read.
			while ((read = i.read(buffer, pos, length)) != -1)
			{
				// whenever we start with a fresh array, add it to our buffer list
				if (pos == 0) { buffers.add(buffer); }
				totalRead += read;
				if (read == length)
				{
					// entire buffer was filled, create a new one
					pos = 0;
					length = buffer.length;
					buffer = new byte[bufferLength];
				}
				else 
				{
					// only partially filled, read from next position
					pos += read;
					length = buffer.length - pos;
				}
				// The limit is checked after the bytes are read, so up to one read past max is
				// already buffered when this throws.
				if (totalRead > max) { throw new IOException("received  bytes and " + max + " is the maximum bytes allowed."); }
			}
			finalBuffer_ = coalesceBuffers(buffers, totalRead);
		}
		catch(IOException e)
		{
			throw ExceptionPropagator.wrap(e);
		}
	}
	
	/**
	 * Copies the listed arrays in order into one array of exactly length bytes, where the last
	 * array may be only partly filled. For 40000 bytes, the first 30720-byte array is copied whole
	 * and only 9280 bytes of the second.
	 */
	public static byte[] coalesceBuffers(List<byte[]> buffers, int length)
	{
		byte[] finalBuffer = new byte[length];
		int pos = 0;
		for(byte[] b : buffers)
		{
			if (b.length > (length - pos))
			{
				System.arraycopy(b, 0, finalBuffer, pos, length - pos);
				break;
			}
			else
			{
				System.arraycopy(b, 0, finalBuffer, pos, b.length);
				pos += b.length;
			}
		}
		return finalBuffer;
	}
	
	public int getByteCount()
	{
		return finalBuffer_.length;
	}

	public byte[] asBytes()
	{
		return finalBuffer_;
	}

	public String asString()
	{
		// Decodes with the platform default charset.
		return new String(asBytes());
	}
	
	private static final int BUFFER_SIZE = 30720;
}
