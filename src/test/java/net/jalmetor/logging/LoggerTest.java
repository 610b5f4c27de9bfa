/*
 * Checks the logger facade: the no-argument getters name the calling class, a name always yields
 * the same logger, the six level methods fill placeholders and carry a trailing throwable, and a
 * level set on a parent resolves for its child.
 */
package net.jalmetor.logging;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LoggerTest {

	@Test
	public void loggersLogSixLevelsWithPlaceholdersAndThrowable() {
		assertEquals(getClass().getName(), LoggerHelper.getLogger().getName());
		assertEquals(getClass().getName(), LogHelper.getLog().getName());
		assertEquals(getClass().getName(), LoggerFactory.get().getLogger().getName());
		final Log log = LogFactory.getInstance().getLog("app.part");
		// The same name gives the same object through either helper.
		assertSame(log, LoggerHelper.getLogger("app.part"));
		final Exception ex = new Exception("boom");
		LogCapturingTransaction tx = new LogCapturingTransaction() {
			@Override
			protected void runImpl() {
				log.setLevel(Level.TRACE);
				log.trace("t {}", 1);
				log.debug("d {1} {0}", "a", "b");
				log.info("i {%05d} {x}", 42);
				log.warn("w {} {}", "a", "b");
				log.error("e {}", "x", ex);
				log.fatal(ex);
			}
		};
		tx.run();
		List<String> messages = new ArrayList<>();
		for (LoggingEvent e : tx._events)
			messages.add(e.getLevel() + " " + e.getRenderedMessage());
		// {} fills in order, {1} {0} by index and {%05d} printf-style; the unknown {x} stays as
		// written, and fatal(ex) renders an empty message.
		assertEquals("[TRACE t 1, DEBUG d b a, INFO i 00042 {x}, WARN w a b, ERROR e x, FATAL ]", messages.toString());
		List<LoggingEvent> events = new ArrayList<>(tx._events);
		// An exception beyond the placeholders is kept as the event's throwable, as is the lone
		// argument of fatal.
		assertSame(ex, events.get(4).getThrowableInformation().getThrowable());
		assertSame(ex, events.get(5).getThrowableInformation().getThrowable());
	}

	@Test
	public void levelsSetAndReadBack() {
		Log parent = LogHelper.getLog("lv");
		Log child = LogHelper.getLog("lv.child");
		for (Level level : new Level[] { Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR, Level.FATAL }) {
			parent.setLevel(level);
			assertEquals(level, parent.getLevel());
			assertEquals(level, child.getResolvedLevel());
		}
		// The child never set a level of its own: getLevel is null while getResolvedLevel follows
		// the parent.
		assertNull(child.getLevel());
		parent.setLevel(Level.WARN);
		assertFalse(child.isTraceEnabled() || child.isDebugEnabled() || child.isInfoEnabled());
		assertTrue(child.isWarnEnabled() && child.isErrorEnabled() && child.isFatalEnabled());
		child.setLevel(Level.DEBUG);
		assertTrue(child.isDebugEnabled());
		assertFalse(child.isTraceEnabled());
	}
}
