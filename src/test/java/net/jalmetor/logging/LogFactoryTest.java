/*
 * Switches LogFactory between back ends by setting model3.logFactory and clearing the instance,
 * then logs through each one. logVia does the switch, checks the factory class and attaches a
 * java.util.logging handler that collects records for the logger b.<backend>, so only back ends
 * that log through the JDK add to records. Other tests bootstrap the injector under the JDK back
 * end and load LogFactory without log4j.
 */
package net.jalmetor.logging;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.logging.dyna.LogFactoryDyna;
import net.jalmetor.logging.jdk.LogFactoryJDK;
import net.jalmetor.logging.log4j.LogFactoryLog4j;
import net.jalmetor.logging.simple.LogFactorySimple;

import org.junit.Test;

public class LogFactoryTest {

	/**
	 * Filled by the handlers that logVia adds, and shared by all its calls within one test.
	 */
	final List<LogRecord> records = new ArrayList<>();

	Log logVia(String backend, Class<?> expected) {
		System.setProperty("model3.logFactory", backend);
		// Clearing the instance makes the next getInstance choose again from the property.
		LogFactory.setInstance(null);
		assertEquals(expected, LogFactory.getInstance().getClass());
		java.util.logging.Logger.getLogger("b." + backend).addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return LogHelper.getLog("b." + backend);
	}

	@Test
	public void backendsBySystemPropertyOrInstance() throws Exception {
		// Before the property is set here, the factory in use is the log4j one.
		assertEquals(LogFactoryLog4j.class, LogFactory.getInstance().getClass());
		final Log log4j = logVia("LOG4J", LogFactoryLog4j.class);
		LogCapturingTransaction tx = new LogCapturingTransaction() {
			@Override
			protected void runImpl() {
				log4j.info("four {}", 4);
			}
		};
		tx.run();
		assertTrue(tx.getEventsAsString().contains("| b.LOG4J | four 4"));

		Exception ex = new Exception();
		logVia("jdk", LogFactoryJDK.class).warn("jdk {}", "w", ex);
		Log dyna = logVia("dyna", LogFactoryDyna.class);
		// An argument that itself contains {} is inserted as is and not expanded again: "a {}"
		// with "{}" becomes "a {}".
		dyna.info("a {}", "{}");
		dyna.error("b {}", "{}{}", ex);
		assertEquals(3, records.size());
		// The JDK record holds the formatted message, and the trailing exception becomes its
		// thrown value.
		assertEquals("jdk w", records.get(0).getMessage());
		assertSame(ex, records.get(0).getThrown());
		assertEquals("a {}", records.get(1).getMessage());
		assertEquals("b {}{}", records.get(2).getMessage());
		assertSame(ex, records.get(2).getThrown());

		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// The simple back end writes to System.out, which is captured and restored in the finally
		// block.
		System.setOut(new PrintStream(captured, true));
		try {
			logVia("simple", LogFactorySimple.class).debug("simple {}", 1);
		} finally {
			System.setOut(out);
		}
		assertTrue(captured.toString().endsWith(" : DEBUG : b.simple : simple 1" + System.lineSeparator()));

		// The no-op factory maps INFO to itself.
		assertEquals(Level.INFO, new LogFactoryNoop().getDelegatesToLevelMap().get(Level.INFO));
		LogFactory.setInstance(new LogFactoryNoop());
		Log noop = LogHelper.getLog("n");
		noop.fatal("nothing {}", 1);
		// The no-op log reports FATAL as disabled, and its calls have no effect.
		assertFalse(noop.isFatalEnabled());
		new DummyLog().error("nothing {}", 2);
	}

	@Test
	public void injectorBootstrapsUnderJdk() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("jdk").toString());
		System.setProperty("app.name", "jdk");
		logVia("jdk", LogFactoryJDK.class);
		java.util.logging.Logger parent = java.util.logging.Logger.getLogger("net.jalmetor");
		parent.setLevel(java.util.logging.Level.ALL);
		// Reuses the collecting handler from b.jdk on the net.jalmetor logger, opened to ALL, so
		// the library's own bootstrap messages reach records.
		parent.addHandler(java.util.logging.Logger.getLogger("b.jdk").getHandlers()[0]);
		assertNotNull(DependencyInjector.get());
		assertTrue(records.stream().anyMatch(r -> r.getMessage().equals("firing bootstrap")));
		// Restores the default choice of factory for later tests.
		System.clearProperty("model3.logFactory");
		LogFactory.setInstance(null);
	}

	@Test
	public void jdkWithoutLog4jOnTheClasspath() throws Exception {
		URL classes = LogFactory.class.getProtectionDomain().getCodeSource().getLocation();
		// The loader sees only the project's classes over the platform loader, so log4j is absent;
		// getInstance must then fall back to the JDK factory. Class names are compared because
		// classes from another loader are not equal.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader())) {
			Object factory = loader.loadClass(LogFactory.class.getName()).getMethod("getInstance").invoke(null);
			assertEquals(LogFactoryJDK.class.getName(), factory.getClass().getName());
		}
	}
}
