/*
 * Wraps an input stream and counts the bytes read or skipped. It calls the subclass's
 * updateReadCount once the count has grown by at least 1024 since the last report. It calls it
 * once more, with finished set, when the stream is closed.
 */
package net.jalmetor.io;

import java.io.IOException;
import java.io.InputStream;

public abstract class InputStreamProgressMonitor extends InputStream
{
	public InputStreamProgressMonitor(InputStream in)
	{
		_delegate = in;
	}
	public int available()
		throws IOException
	{
		return _delegate.available();
	}
	public void close() throws IOException
	{	
		updateReadCount(_readCount, true);
		_delegate.close();
	}
	public void mark(int readlimit)
	{
		_delegate.mark(readlimit);
	}
	public boolean markSupported()
	{
		return _delegate.markSupported();
	}
	public int read() throws IOException
	{
		int r = _delegate.read();
		if (r != -1) { incremementReadCount(1); }
		return r;
	}
	public int read(byte[] b, int off, int len) throws IOException
	{
		return incremementReadCount(_delegate.read(b, off, len));
	}
	/**
	 * Counts only positive results, so an end-of-stream -1 or a zero read changes nothing. Since
	 * _nextUpdate starts at 0, the first read always reports. With 500-byte reads, reports fall at
	 * 500 and 2000, because the next threshold becomes 1524.
	 */
	int incremementReadCount(int r)
	{
		if (r > 0)
		{
			_readCount += r;
			if (_readCount >= _nextUpdate)
			{
				updateReadCount(_readCount, false);
				_nextUpdate = _readCount + _minimumIncrement;
			}
		}
		return r;		
	}
	public int read(byte[] b) throws IOException
	{
		return incremementReadCount(_delegate.read(b));
	}
	public int getReadCount()	
	{
		return _readCount;
	}
	public void reset() throws IOException
	{
		_delegate.reset();
	}
	public long skip(long n) throws IOException
	{
		// The skipped count is cast to int before it is counted.
		return incremementReadCount((int)_delegate.skip(n));
	}
	
	protected abstract void updateReadCount(int r, boolean finished); 
	InputStream _delegate;
	int _readCount = 0;
	int _minimumIncrement = 1024;
	int _nextUpdate = 0;
}
