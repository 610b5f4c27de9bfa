/*
 * Exercises a LoggingConfigurator from the injector, with a temp home and app name "lct", after
 * checking its default log directory and prefix. One test adds appenders, logger levels and a
 * filter, logs a mix of events and reads the file to see which were kept. The other runs the
 * default standalone setup and checks that stdout, stderr and uncaught thread exceptions reach the
 * detail and error files.
 */
package net.jalmetor.logging;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.logging.log4j.EclipseConsoleAppender;
import net.jalmetor.logging.log4j.HouseKeepingFileAppender;
import net.jalmetor.newfile.Directory;

import org.apache.log4j.ConsoleAppender;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoggingConfiguratorTest {

	static File logs;
	static LoggingConfigurator c;
	/**
	 * The log4j root logger, shared by both tests.
	 */
	static org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();

	@BeforeClass
	public static void fromTheInjector() throws Exception {
		File home = Files.createTempDirectory("lct").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("app.name", "lct");
		c = DependencyInjector.getInstance(LoggingConfigurator.class);
		logs = new File(home, "lct/logs");
		// The default log directory is <home>/<app name>/logs, compared in canonical form.
		assertEquals(logs.getCanonicalPath(), c.getLogDirectory().getCanonicalPath());
		assertEquals("lct", c.getPrefix());
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void appendersLevelsFilterAndNoLogging() throws Exception {
		// basicConfig adds the stdout console appender and opens the root logger to TRACE.
		c.basicConfig();
		assertTrue(root.getAppender("stdout") instanceof ConsoleAppender);
		assertEquals(org.apache.log4j.Level.TRACE, root.getLevel());
		assertSame(c.addEclipseConsoleAppender(), root.getAppender("eclipse"));
		File file = new File(logs, "f.log");
		// The INFO threshold is what drops the debug line from x.
		c.addFileAppender("f", Level.INFO, new net.jalmetor.newfile.File(file.getPath()));
		// Of the two jdbc.sqlonly statements only "select 2" is kept; "select 1+1 from dual" is
		// filtered out.
		c.addNoSelectOnePlusOneFilter();
		c.setLoggerLevel("a.b", Level.WARN);
		// A class sets the level of the logger named after it, here ERROR, so that logger's WARN
		// is dropped.
		c.setLoggerLevel(String.class, Level.ERROR);
		LoggerHelper.getLogger("a.b.c").info("dropped by level");
		LoggerHelper.getLogger("a.b.c").warn("kept {}", 1);
		LoggerHelper.getLogger(String.class).warn("dropped by class level");
		LoggerHelper.getLogger("x").debug("dropped by threshold");
		LoggerHelper.getLogger("jdbc.sqlonly").info("select 1+1 from dual");
		LoggerHelper.getLogger("jdbc.sqlonly").info("select 2");
		// After noLogging even a FATAL event is not written.
		c.noLogging();
		LoggerHelper.getLogger("x").fatal("dropped by noLogging");
		String text = read(file);
		assertTrue(text.contains("| WARN  | a.b.c | kept 1"));
		assertTrue(text.contains("| jdbc.sqlonly | select 2"));
		assertFalse(text.contains("dropped") || text.contains("1+1"));
	}

	@Test
	public void defaultStandaloneConfig() throws Exception {
		c.setRootLevel(Level.TRACE);
		PrintStream out = System.out, err = System.err;
		// The default setup replaces System.out and System.err, which are restored right after the
		// two prints.
		c.doDefaultStandaloneAppConfig();
		assertTrue(root.getAppender("detail") instanceof HouseKeepingFileAppender);
		System.out.println("to the log");
		System.err.println("warned");
		System.setOut(out);
		System.setErr(err);
		// An uncaught exception on this thread ends up in both the detail and error files.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("uncaught!");
		});
		thread.start();
		thread.join();
		String details = "", errors = "";
		for (File f : logs.listFiles()) {
			if (f.getName().startsWith("lct-detail-"))
				details += read(f);
			if (f.getName().startsWith("lct-error-"))
				errors += read(f);
		}
		assertTrue(details.contains("| INFO  | stdout | to the log"));
		assertTrue(details.contains("IllegalStateException: uncaught!"));
		assertTrue(errors.contains("| WARN  | stderr | warned"));
		assertTrue(errors.contains("IllegalStateException: uncaught!"));
		// The error file takes the WARN from stderr but not the INFO line from stdout.
		assertFalse(errors.contains("to the log"));
	}
}
