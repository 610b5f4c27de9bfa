package net.jalmetor.io;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampedOutputStream extends PrintStream 
{

	public TimestampedOutputStream(OutputStream out)
	{
		this(out, 5 * 60 * 1000);
	}
	public TimestampedOutputStream(OutputStream out, long intervalInMillis)
	{
		super(out);
		intervalBetweenTimeStamps_ = intervalInMillis;
	}
	@Override
	public void write(byte[] buf, int off, int len) 
	{
		// nextTimestamp_ starts at 0, so the first write always gets a stamp. After that a stamp
		// comes at most once per interval, five minutes by default.
		if (System.currentTimeMillis() > nextTimestamp_)
		{
			nextTimestamp_ = System.currentTimeMillis() + intervalBetweenTimeStamps_;
			// Written straight to the stream: println here would re-enter the text buffers that
			// are in the middle of flushing buf, and lose it.
			byte[] stamp = ("TIMESTAMP: " + sdf_.format(new Date()) + System.lineSeparator()).getBytes();
			super.write(stamp, 0, stamp.length);
		}
		super.write(buf, off, len);
	}
	private long intervalBetweenTimeStamps_;
	private long nextTimestamp_;
	private SimpleDateFormat sdf_ = new SimpleDateFormat("yyyy-MM-dd-EEE HH:mm:ss");
}
