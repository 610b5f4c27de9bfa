/*
 * Runs the automatic logging bootstrap that DependencyInjector.get() starts, with a system
 * property defined for each log option, and checks the log4j setup it leaves. The home, app name
 * and log directory point into a temp directory, and System.out is swapped for a buffer first so
 * the usage text the bootstrap prints can be read. The checks cover System.out and System.err
 * becoming LoggedOutputStream, printed lines reaching the "stdout" logger, the root appenders'
 * targets, threshold and file, and the default configuration being switched off.
 */
package net.jalmetor.logging;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.logging.log4j.EclipseConsoleAppender;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.junit.Test;

public class AutoLoggingConfiguratorTest {

	// a console appender that writes back into the overridden System.out loops without end
	@Test(timeout = 60000)
	public void bootstrapAppliesLogProperties() throws Exception {
		// A temp home keeps the log directory and details file out of the real user home.
		File home = Files.createTempDirectory("alc").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("app.name", "alc");
		System.setProperty("log.dir", home.getPath() + "/logs");
		for (String option : "console eclipse procman stdfile usage no-default override-system-out override-system-err".split(" "))
			System.setProperty("log." + option, "");
		PrintStream out = System.out;
		ByteArrayOutputStream usage = new ByteArrayOutputStream();
		// Captures the bootstrap's output; with log.usage set, the checks below expect the option
		// names in it and a log-usage.txt file in the working directory.
		System.setOut(new PrintStream(usage, true));
		// Getting the injector runs the bootstrap, so every property above must already be set.
		DependencyInjector.get();
		assertTrue(System.out instanceof LoggedOutputStream);
		assertTrue(System.err instanceof LoggedOutputStream);
		// a tool's console appender beside the override writes to the real stdout, not back into the "stdout" logger
		DependencyInjector.getInstance(LoggingConfigurator.class).addConsoleAppender();
		LogCapturingTransaction tx = new LogCapturingTransaction() {
			@Override
			protected void runImpl() {
				System.out.println("printed");
			}
		};
		tx.run();
		// The captured event shows that println went through the "stdout" logger at INFO.
		assertTrue(tx.getEventsAsString().contains("| INFO  | stdout | printed"));
		// Restores the real stdout so later output does not land in the buffer.
		System.setOut(out);
		// delete returns true only if the file existed, so this both checks for the usage file and
		// removes it.
		assertTrue(new File("log-usage.txt").delete());
		assertTrue(AutoLoggingConfigurator.isAlreadyConfigured());
		assertTrue(usage.toString().contains("log.override-system-out"));
		org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
		assertEquals("System.out", ((ConsoleAppender) root.getAppender("stdout")).getTarget());
		ConsoleAppender stderr = (ConsoleAppender) root.getAppender("stderr");
		assertEquals("System.err", stderr.getTarget());
		// The stderr console appender passes only WARN and above.
		assertEquals(org.apache.log4j.Level.WARN, stderr.getThreshold());
		assertTrue(root.getAppender("eclipse") instanceof EclipseConsoleAppender);
		String details = ((FileAppender) root.getAppender("details")).getFile();
		// The details file lies in the configured log directory and starts with the app name and a
		// dash; both sides are compared in canonical form.
		assertTrue(details, details.startsWith(new File(home, "logs/alc-").getCanonicalPath()));
		assertTrue(new File(details).exists());
		// With log.no-default set, the configurator's _doDefault flag ends false.
		assertFalse(DependencyInjector.getInstance(AutoLoggingConfigurator.class)._doDefault);
	}
}
