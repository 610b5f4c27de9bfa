/*
 * Tests rolling, archiving and purging of log files by HouseKeeper through the log4j
 * HouseKeepingFileAppender, its use without a life-cycle manager, reporting of a file that cannot
 * be opened, and the JDK HouseKeepingFileHandler. Every test writes under one temp directory that
 * setUp also makes user.home. Because house keeping runs on scheduler threads after the config
 * event, waitFor polls for files to appear or vanish instead of checking once.
 */
package net.jalmetor.logging;

import static net.jalmetor.logging.SimpleLoggingConfiguratorTest.write;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.guice.LifeCycleManager;
import net.jalmetor.logging.jdk.HouseKeepingFileHandler;
import net.jalmetor.logging.log4j.HouseKeepingFileAppender;
import net.jalmetor.newfile.Directory;

import org.apache.log4j.SimpleLayout;
import org.junit.BeforeClass;
import org.junit.Test;

public class HouseKeeperTest {

	/**
	 * The shared temp directory, also user.home, under which each test writes its files.
	 */
	static File logs;

	@BeforeClass
	public static void setUp() throws Exception {
		logs = Files.createTempDirectory("hkt").toFile();
		System.setProperty("user.home", logs.getPath());
		System.setProperty("app.name", "hkt");
	}

	/**
	 * Polls every 50 ms, at most 100 times or about five seconds, until the file's existence
	 * matches, then asserts so that a timeout fails with the file's name.
	 */
	static void waitFor(File file, boolean exists) throws Exception {
		for (int i = 0; i < 100 && file.exists() != exists; i++)
			Thread.sleep(50);
		assertEquals(file.getName(), exists, file.exists());
	}

	@Test
	public void log4jAppenderRollsAtSizeArchivesAndPurges() throws Exception {
		// A details file from an earlier run, an archive that follows the app's naming and one
		// that does not; house keeping should archive the first, purge the second and keep the
		// third.
		File oldLog = write(new File(logs, "hkt-detail-2020-01-01-Wed_00-00-00.details"), "old", 0);
		File oldArchive = write(new File(logs, "archives/hkt-detail-2019-01-01-Tue_00-00-00.details.gz"), "x", 31);
		File otherArchive = write(new File(logs, "archives/notes.details.gz"), "x", 31);
		LoggingConfigurator c = DependencyInjector.getInstance(LoggingConfigurator.class);
		c.setLogDirectory(new Directory(logs.getPath()));
		c.setRootLevel(Level.INFO);
		HouseKeepingFileAppender appender = c.addDetailAppender();
		// A 1000-byte limit lets a single long line trigger a roll.
		appender.getHouseKeeper().setRollOverByteCount(1000);
		assertTrue(oldLog.exists());

		// the program fires config once configured; the scheduler then runs the house keeping
		DependencyInjector.getInstance(LifeCycleManager.class).config.fire();
		// The old details file ends up gzipped under archives, with .gz added to its name.
		waitFor(new File(logs, "archives/" + oldLog.getName() + ".gz"), true);
		waitFor(oldArchive, false);
		assertTrue(otherArchive.exists());
		assertFalse(oldLog.exists());

		// The 1000 x characters put this one line over the roll limit.
		LoggerHelper.getLogger("roll").info("first line {}", new String(new char[1000]).replace('\0', 'x'));
		File[] current = logs.listFiles((dir, name) -> name.endsWith(".details"));
		assertEquals(1, current.length);
		// Waits past one second, the finest unit of time in the file names, before the line that
		// should start a new file.
		Thread.sleep(1100);
		// This line finds the limit exceeded, so the current file is gzipped into archives and a
		// new details file holds only this line.
		LoggerHelper.getLogger("roll").info("second line");
		File archived = new File(logs, "archives/" + current[0].getName() + ".gz");
		waitFor(archived, true);
		assertFalse(current[0].exists());
		String text = new String(new GZIPInputStream(new FileInputStream(archived)).readAllBytes());
		assertTrue(text.contains("| roll | first line xxx"));
		current = logs.listFiles((dir, name) -> name.endsWith(".details"));
		assertEquals(1, current.length);
		assertTrue(new String(Files.readAllBytes(current[0].toPath())).endsWith("| roll | second line\n"));
	}

	@Test
	public void withoutManagerRollsAndShutsDown() throws Exception {
		// No injector is involved, so no config event fires; activateOptions followed by shutdown
		// must still leave exactly one file under plain.
		HouseKeeper keeper = new HouseKeeper();
		keeper.setFilenamePrefix(logs.getPath() + "/plain/app-");
		keeper.activateOptions();
		keeper.shutdown();
		assertEquals(1, new File(logs, "plain").list().length);
	}

	@Test
	public void failedOpenIsLoggedOnce() throws Exception {
		// A plain file named blocker cannot serve as a directory, so opening blocker/app- fails.
		File blocker = write(new File(logs, "blocker"), "a file, not a directory", 0);
		final HouseKeepingFileAppender appender = new HouseKeepingFileAppender(new HouseKeeper());
		appender.setFilenamePrefix(blocker.getPath() + "/app-");
		appender.setLayout(new SimpleLayout());
		// On the root logger, the appender also receives the error event about its own failed
		// open.
		org.apache.log4j.Logger.getRootLogger().addAppender(appender);
		LogCapturingTransaction tx = new LogCapturingTransaction() {
			@Override
			protected void runImpl() {
				// the error comes back through this appender, which must not try the file again
				appender.activateOptions();
			}
		};
		try {
			tx.run();
		} finally {
			org.apache.log4j.Logger.getRootLogger().removeAppender(appender);
		}
		String events = tx.getEventsAsString();
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one counts the
		// message's occurrences, which must be exactly one.
		assertEquals(events, 1, events.split("unable to open log file " + blocker.getPath() + "/app-", -1).length - 1);
	}

	@Test
	public void jdkHandlerWritesRollingFiles() throws Exception {
		HouseKeepingFileHandler handler = DependencyInjector.getInstance(HouseKeepingFileHandler.class);
		handler.setFilenamePrefix(logs.getPath() + "/jdk-");
		handler.setFilenameSuffix(".log");
		handler.activateOptions();
		java.util.logging.Logger.getLogger("jdkfile").addHandler(handler);
		java.util.logging.Logger.getLogger("jdkfile").log(java.util.logging.Level.WARNING, "hello {0}", "jdk");
		File[] files = logs.listFiles((dir, name) -> name.startsWith("jdk-") && name.endsWith(".log"));
		assertEquals(1, files.length);
		// Expected: a date, a time with milliseconds after a comma, the level, the logger name and
		// the message with {0} filled in, then one line break.
		assertTrue(new String(Files.readAllBytes(files[0].toPath())).matches("[-0-9]+ [:0-9]+,\\d{3} WARNING jdkfile - hello jdk\\R"));
	}
}
