package net.jalmetor.io;

import java.io.PrintStream;

import net.jalmetor.newfile.File;
import net.jalmetor.newfile.Path;

public class StderrStream extends PrintStream
{

	private StderrStream(File file)
	{
		super(System.err);
		outputFile_ = file;
	}
	/**
	 * Installs the single instance as System.err, and a second call throws. Output still reaches
	 * the previous stderr.
	 */
	public static void init(File f)
	{
		if (instance_ == null)
		{
			instance_ = new StderrStream(f);
			System.setErr(instance_);
		}
		else { throw new RuntimeException("already initialized"); }
	}

	@Override
	public void write(byte[] buf, int off, int len) 
	{
		// The copy file is created on the first write: the file given to init, or else stderr-
		// plus a timestamp plus .log. Flushes before that touch only stderr.
		if (out2_ == null) { initOut2(); }
		super.write(buf, off, len);
		out2_.write(buf, off, len);
	}
	@Override
	public void flush() 
	{
		super.flush();		
		if (out2_ != null) { out2_.flush(); }
	}
	private void initOut2()
	{
		File out2File = outputFile_ != null ? outputFile_ : new File(prefix_ + Path.getFileSystemCompatibleTimestamp() + suffix_);
		// fixme:  need to handle potential naming collisions.  K.I.S.S. for right here
		out2File.getParent().makeDirectories();
		out2_ = new TimestampedOutputStream(out2File.createOutputStream());
	}
	private File outputFile_;
	private String prefix_ = "stderr-";
	private String suffix_ = ".log";
	private PrintStream out2_;
	private static StderrStream instance_;
}
