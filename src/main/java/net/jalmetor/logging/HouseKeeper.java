package net.jalmetor.logging;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.zip.GZIPOutputStream;

import net.jalmetor.io.NullOutputStream;
import net.jalmetor.io.Pipe;
import net.jalmetor.lang.ByteSize;
import net.jalmetor.lang.TimeDuration;
import net.jalmetor.newfile.Path;

/**
 * Rolls a log file over to a new dated name once the next local midnight is reached or the byte
 * limit is passed. Older matching files are then moved to the archive directory, and archived
 * files older than the keep period are deleted.
 */
public class HouseKeeper {
	/**
	 * Replaced with the factory's log at the start of every doHouseKeeping run.
	 */
	private static Logger logger = new DummyLog();

	/**
	 * The formatted date sits between prefix and suffix in each file name, and isValidLogFile
	 * parses it back with this same format. SimpleDateFormat is not thread-safe, so parsing locks
	 * on it.
	 */
	private DateFormat datePattern_ = Path.getFileSystemCompatibleDateFormat();
	private String filenamePrefix_ = "";
	private String filenameSuffix_ = ".log";
	private File archiveDirectory_;

	private TimeDuration keepFor_ = new TimeDuration("10 days");

	/**
	 * Writes go here until the first rollover swaps in a file stream.
	 */
	private OutputStream currentOutputStream_ = new NullOutputStream();

	boolean _gzipArchives = true;

	/**
	 * With Integer.MAX_VALUE, only the midnight time triggers a rollover.
	 */
	int _rollOverByteCount = Integer.MAX_VALUE;

	/**
	 * Bytes written through the wrapper since the last stream swap; setCurrentStream resets it to
	 * zero.
	 */
	int _byteCount = 0;

	/**
	 * Callers hold this wrapper rather than the file stream, so rollover can swap the underlying
	 * stream without them noticing, and every byte is counted.
	 */
	private OutputStream _outputStreamWrapper = new OutputStream() {

		@Override
		public void write(int b) throws IOException {
			currentOutputStream_.write(b);
			_byteCount++;
		}

		@Override
		public void flush() throws IOException {
			currentOutputStream_.flush();
		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			currentOutputStream_.write(buffer, offset, length);
			_byteCount += length;
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			write(buffer, 0, buffer.length);
		}
	};

	private File file_;

	/**
	 * MIN_VALUE makes the first isRolloverNeeded call true, so the first rollover always opens a
	 * file.
	 */
	private long nextRollover_ = Long.MIN_VALUE;

	private HouseKeeperManager _manager;

	@Inject
	public HouseKeeper(HouseKeeperManager manager) {
		_manager = manager;
		_manager.add(this);
	}

	public HouseKeeper() {
	}

	/**
	 * Call this often to trigger house keeping. House keeping will only happen when it is time, otherwise it will do
	 * nothing.
	 */
	public void checkForHouseKeeping() {
		if (isRolloverNeeded())
			rollover();
	}

	/**
	 * @return is the file over the rollover byte count or is it past midnight?
	 */
	boolean isRolloverNeeded() {
		// Either condition is enough; nextRollover_ holds local midnight at the start of the next
		// day.
		return System.currentTimeMillis() >= nextRollover_ || _byteCount > _rollOverByteCount;
	}

	/**
	 * Checked once without the lock for the common case, and again inside it, so two threads that
	 * both pass the first check open only one new file.
	 */
	public void rollover() {
		if (!isRolloverNeeded())
			return;
		synchronized (this) {
			if (!isRolloverNeeded())
				return;
			// Two rollovers within the same formatted second give the same name, and the new
			// FileOutputStream replaces that file's content.
			String date = datePattern_.format(new Date());

			String filename = filenamePrefix_ + date + filenameSuffix_;
			try {
				file_ = new File(filename);
				// Relies on the name having a parent directory; setFilenamePrefix makes the prefix
				// absolute so that it does.
				file_.getParentFile().mkdirs();
				setCurrentStream(new FileOutputStream(file_));
			} catch (IOException e) {
				// No rollover is due before the error is logged, as the log may come back here
				// through an appender that writes to this house keeper.
				resetNextRollover();
				_byteCount = 0;
				LogFactory.getInstance().getLog().error("unable to open log file {}", file_, e);
			}
			// Set whether or not the new stream opened, so a failed open is not retried on every
			// call.
			nextRollover_ = getTomorrowsDate().getTimeInMillis();
			// Archiving runs on the manager's scheduler thread; it needs _manager, which only the
			// injected constructor sets, so without one no archiving runs here.
			if (_manager != null)
				submitHouseKeeping();
		}
	}

	private void resetNextRollover() {
		nextRollover_ = getTomorrowsDate().getTimeInMillis();
	}

	/**
	 * Local midnight at the start of the next day, in the default time zone.
	 */
	private static GregorianCalendar getTomorrowsDate() {
		GregorianCalendar date = getTodaysDate();
		date.add(Calendar.DAY_OF_MONTH, 1);
		date.getTime();
		return date;
	}

	/**
	 * Rebuilt from year, month and day only, which drops the time of day.
	 */
	private static GregorianCalendar getTodaysDate() {
		GregorianCalendar date = new GregorianCalendar();
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		int day = date.get(Calendar.DAY_OF_MONTH);
		return new GregorianCalendar(year, month, day);
	}

	/**
	 * The new stream is installed before the old one is closed, so writes through the wrapper move
	 * over at once. A close failure is logged, not thrown.
	 */
	protected void setCurrentStream(OutputStream stream) {
		OutputStream old = currentOutputStream_;
		currentOutputStream_ = stream;
		_byteCount = 0;
		try {
			old.close();
		} catch (IOException e) {
			logger.error("Could not close {}", old, e);
		}
	}

	public void setDaysToKeep(int daysToKeep) {
		// For example, 7 becomes "7 days".
		keepFor_ = new TimeDuration("" + daysToKeep + " days");
	}

	public void setKeepFor(String keepFor) {
		keepFor_ = new TimeDuration(keepFor);
	}

	public void setFilenamePrefix(String filenamePrefix) {
		// Made absolute so the file name always has a parent directory for mkdirs and for listing
		// sibling files.
		filenamePrefix_ = new File(filenamePrefix.trim()).getAbsolutePath();
	}

	public void setFilenameSuffix(String filenameSuffix) {
		filenameSuffix_ = filenameSuffix.trim();
	}

	public void setDatePattern(String datePattern) {
		datePattern = datePattern.trim();
		datePattern_ = new SimpleDateFormat(datePattern);
	}

	private void submitHouseKeeping() {
		_manager._threadScheduler.submit("log-housekeeping", new Runnable() {

			@Override
			public void run() {
				doHouseKeeping();
			}
		});
	}

	void doHouseKeeping() {
		doHouseKeeping(file_);
	}

	/**
	 * Handles siblings of the current file whose names match prefix and suffix, ignoring case.
	 * Empty files are deleted, the rest are archived, and the current file is skipped because it
	 * is still being written.
	 */
	void doHouseKeeping(File currentFile) {
		// since this class uses it's own logging mechanism we have to update here in case the user has overriden the
		// factory.
		logger = LogFactory.getInstance().getLog();
		logger.debug("doing housekeeping for {}", filenamePrefix_);
		// Only the last path part of the prefix is matched; a prefix ending in app- matches names
		// starting with app-.
		String fp = new File(filenamePrefix_).getName().toLowerCase();
		String fs = filenameSuffix_.toLowerCase();
		File[] files = currentFile.getParentFile().listFiles();
		for (File file : files) {
			if (file.isDirectory())
				continue;
			if (file.equals(currentFile))
				continue;
			String name = file.getName().toLowerCase();
			if (name.startsWith(fp) && name.endsWith(fs)) {
				if (file.length() == 0) {
					try {
						logger.debug("deleting log file it has no data {}", file.getAbsolutePath());
						file.delete();
					} catch (Exception err) {
						logger.info("unable to delete log file {}", file.getAbsolutePath(), err);
					}
				} else {
					try {
						File newFile = new File(getArchiveDirectory(), file.getName());
						logger.debug("moving log file {}  to  {}", file.getAbsolutePath(), newFile.getAbsolutePath());

						moveFile(file, newFile);
						// The moved file is compressed into name.gz beside it and then deleted, so
						// only the .gz remains.
						if (_gzipArchives) {
							File gzipped = new File(getArchiveDirectory(), file.getName() + ".gz");
							Pipe pipe = new Pipe(new FileInputStream(newFile), new GZIPOutputStream(new FileOutputStream(gzipped)));
							pipe.run();
							newFile.delete();
						}
					} catch (Exception err) {
						logger.info("unable to move log file {}", file.getAbsolutePath(), err);
					}
				}
			}
		}
		// now just look for old files in the archive directory
		if (keepFor_.inMilliseconds() < 0)
			return;
		// The cutoff is now minus the keep period in whole days, and files modified at or before
		// it are removed. For example, 10 days run at noon gives noon ten days earlier.
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(Calendar.DAY_OF_MONTH, (int) (-keepFor_.inDays()));
		long lastDateToKeep = cal.getTimeInMillis();
		for (File file : getArchiveDirectory().listFiles()) {
			if (file.isDirectory())
				continue;
			if (file.lastModified() <= lastDateToKeep) {
				// Only names with the prefix, the suffix (before any .gz) and a parseable date between
				// them are deleted, so unrelated files in the archive stay.
				if (isValidLogFile(file.getName().toLowerCase().replaceFirst("\\.gz$", ""), fp, fs)) {
					if (file.delete())
						logger.debug("deleted log file " + file.getAbsolutePath());
					else {
						logger.info("unable to delete log file " + file.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * True when the text between prefix and suffix parses with datePattern_. parse(String) accepts
	 * a match at the start of the text and ignores any trailing characters.
	 */
	boolean isValidLogFile(String name, String prefix, String suffix) {
		if (!name.startsWith(prefix) || !name.endsWith(suffix))
			return false;
		String part = name.substring(prefix.length(), name.length() - suffix.length());
		try {
			synchronized (datePattern_) {
				datePattern_.parse(part);
			}
			return true;
		} catch (ParseException pe) {
			return false;
		}
	}

	public void activateOptions() {
		rollover();
	}

	public void setArchiveDirectory(String name) {
		archiveDirectory_ = new File(name);
	}

	/**
	 * Tries a rename first; if that fails, it copies the bytes and deletes the source. A copy
	 * failure throws RuntimeException and leaves the source in place.
	 */
	static void moveFile(File from, File to) {
		if (!to.getParentFile().exists())
			to.getParentFile().mkdirs();

		if (from.renameTo(to))
			return;

		FileInputStream fin = null;
		FileOutputStream fout = null;
		try {
			fin = new FileInputStream(from);
			fout = new FileOutputStream(to);
			byte[] buffer = new byte[10000];
			int c;
			while ((c = fin.read(buffer)) != -1)
				fout.write(buffer, 0, c);
		} catch (IOException ee) {
			throw new RuntimeException(ee);
		} finally {
			try {
				if (fin != null)
					fin.close();
			} catch (Exception err) {
			}
			try {
				if (fout != null)
					fout.close();
			} catch (Exception err) {
			}
		}
		from.delete();
	}

	public String getFilenamePrefix() {
		return filenamePrefix_;
	}

	public OutputStream getOutputStream() {
		return _outputStreamWrapper;
	}

	/**
	 * Defaults to an "archives" directory beside the current file, created on first use; this
	 * needs file_, which is set by a rollover.
	 */
	public File getArchiveDirectory() {
		if (archiveDirectory_ == null) {
			archiveDirectory_ = new File(file_.getParentFile(), "archives");
			archiveDirectory_.mkdirs();
		}
		return archiveDirectory_;
	}

	/**
	 * Close errors are ignored; only an instance from the injected constructor is registered with a
	 * manager, so only it is unregistered.
	 */
	public void shutdown() {
		try {
			currentOutputStream_.close();
		} catch (Exception err) {
		}
		if (_manager != null)
			_manager.remove(this);
	}

	public void setRollOverByteCount(ByteSize byteSize) {
		// The cast to int drops the high bits of sizes above Integer.MAX_VALUE bytes.
		_rollOverByteCount = (int) byteSize.inBytes();
	}

	public void setRollOverByteCount(int byteCount) {
		_rollOverByteCount = byteCount;
	}

	public int getRollOverByteCount() {
		return _rollOverByteCount;
	}

	/**
	 * Should the archived log files be gzipped.<br>
	 * <ul>
	 * <li>Default: true
	 * </ul>
	 * 
	 * @return true when archived log files are gzipped
	 */
	public boolean gzipArchives() {
		return _gzipArchives;
	}

	/**
	 * when true all the archived log files will be gzipped when they are archived
	 * 
	 * @param gzipArchives whether archived log files are gzipped
	 */
	public void setGzipArchives(boolean gzipArchives) {
		_gzipArchives = gzipArchives;
	}
}
