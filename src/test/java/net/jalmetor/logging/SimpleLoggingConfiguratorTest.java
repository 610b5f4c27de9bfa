/*
 * Builds a temporary logs directory holding a current log file and some backdated archives, then
 * runs each setup step of SimpleLoggingConfigurator on the log4j root logger. The test then checks
 * which appenders were registered and which old files were archived or deleted. It also checks
 * that System.out, System.err and an uncaught thread exception end up in the details and errors
 * files. Finally it checks that adding an appender under an existing name replaces it.
 */
package net.jalmetor.logging;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import net.jalmetor.logging.log4j.EclipseConsoleAppender;
import net.jalmetor.newfile.Directory;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.junit.Test;

public class SimpleLoggingConfiguratorTest {

	/**
	 * Creates any missing parent directories, writes the text, then moves the modification time
	 * back by daysOld whole days (86400000 ms each); for example, 8 days is 691200000 ms earlier.
	 */
	static File write(File file, String text, long daysOld) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		file.setLastModified(System.currentTimeMillis() - daysOld * 86400000L);
		return file;
	}

	/**
	 * Returns the text of the first entry in dir whose name ends with suffix, or null if none
	 * matches. The listing order is unspecified, so callers expect exactly one match.
	 */
	static String read(File dir, String suffix) throws Exception {
		for (File f : dir.listFiles())
			if (f.getName().endsWith(suffix))
				return new String(Files.readAllBytes(f.toPath()));
		return null;
	}

	@Test
	public void configuresLog4jFromPlainNew() throws Exception {
		File logs = Files.createTempDirectory("slc").toFile();
		// Dated now, yet the assertions below expect this existing log to be moved into archives
		// as a .gz file by the setup calls.
		File oldLog = write(new File(logs, "app-2020-01-01-Wed_00-00-00.details"), "old", 0);
		// The assertions below expect this 8-day-old archive with the app prefix to be deleted.
		// The 8-day-old one without the prefix and the 6-day-old one with it are both kept.
		File oldArchive = write(new File(logs, "archives/app-2019-01-01-Tue_00-00-00.errors.gz"), "x", 8);
		File otherArchive = write(new File(logs, "archives/other.errors.gz"), "x", 8);
		File newArchive = write(new File(logs, "archives/app-2019-01-02-Wed_00-00-00.errors.gz"), "x", 6);

		SimpleLoggingConfigurator c = new SimpleLoggingConfigurator("app");
		c.setLogsDirectory(new Directory(logs.getPath()));
		c.addConsoleAppender();
		c.addEclipseConsoleAppender();
		c.addStandardFileAppenders();
		c.addUncaughtExceptionHandler();
		c.overrideSystemErrAndOut();
		org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
		assertTrue(root.getAppender("stdout") instanceof ConsoleAppender);
		assertTrue(root.getAppender("eclipse") instanceof EclipseConsoleAppender);
		assertNotNull(root.getAppender("errors"));

		assertFalse(oldLog.exists());
		assertTrue(new File(logs, "archives/" + oldLog.getName() + ".gz").exists());
		assertFalse(oldArchive.exists());
		assertTrue(otherArchive.exists() && newArchive.exists());

		System.out.println("out line");
		System.err.println("err line");
		// The exception reaches the handler installed above; joining the thread means the handler
		// has run before the files are read.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("uncaught!");
		});
		thread.start();
		thread.join();
		String details = read(logs, ".details");
		assertTrue(details.contains("| INFO  | stdout | out line"));
		assertTrue(details.contains("| ERROR | UncaughtExceptionHandler | uncaught exception from thread " + thread.getId()));
		assertTrue(details.contains("IllegalStateException: uncaught!"));
		String errors = read(logs, ".errors");
		assertTrue(errors.contains("| WARN  | stderr | err line"));
		// stdout lines are logged at INFO and stderr lines at WARN, and only the WARN line is
		// expected in the errors file.
		assertFalse(errors.contains("out line"));

		// Reusing the name "details" replaces the earlier appender: the root returns the new
		// object and still holds four appenders (stdout, eclipse, errors, details).
		FileAppender again = c.addFileAppender("details", Level.INFO, new net.jalmetor.newfile.File(logs.getPath() + "/again.log"), false);
		assertSame(again, root.getAppender("details"));
		assertEquals(4, Collections.list(root.getAllAppenders()).size());
	}
}
