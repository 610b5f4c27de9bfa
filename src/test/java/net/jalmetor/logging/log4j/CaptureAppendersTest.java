/*
 * Exercises two capture appenders. CircularBufferAppender keeps only the last N formatted events
 * and returns them from asString, including while another thread is logging. ThreadLocalAppender
 * passes events to a given appender only for the calling thread while withAppender runs.
 */
package net.jalmetor.logging.log4j;

import static org.junit.Assert.*;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class CaptureAppendersTest {

	@Test
	public void circularBufferKeepsTheLastEvents() {
		// Capacity 2: of the three events logged below, only "second" and "third" remain.
		CircularBufferAppender buffer = new CircularBufferAppender(2);
		buffer.activateOptions();
		org.apache.log4j.Logger.getLogger("circ").addAppender(buffer);
		Logger log = LoggerHelper.getLogger("circ");
		log.info("first");
		log.info("second");
		log.error("third", new RuntimeException("trace"));
		String text = buffer.asString();
		assertFalse(text.contains("first"));
		assertTrue(text.contains("| INFO  | circ | second"));
		// The exception's stack trace follows the message on the next line, and lines are joined
		// with "\n".
		assertTrue(text.contains("| ERROR | circ | third\njava.lang.RuntimeException: trace\n"));
	}

	@Test
	public void asStringLosesNoEventToAnotherThreadLogging() throws Exception {
		final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger("circ2");
		final Thread other = new Thread(() -> { log.info("C"); log.info("D"); });
		CircularBufferAppender buffer = new CircularBufferAppender(2);
		// On the first format call this layout starts the other thread, then spins until that
		// thread is blocked waiting on the appender or has finished. This forces "C" and "D" to be
		// logged while "A" is still being appended.
		buffer.setLayout(new SimpleLayout() {
			@Override
			public String format(LoggingEvent event) {
				// while the first event is formatted, the other thread logs (or waits for the appender)
				if (other.getState() == Thread.State.NEW) {
					other.start();
					while (other.isAlive() && other.getState() != Thread.State.BLOCKED)
						Thread.yield();
				}
				return super.format(event);
			}
		});
		buffer.activateOptions();
		log.addAppender(buffer);
		log.info("A");
		log.info("B");
		// Read before joining the other thread; the expected value holds exactly the main thread's
		// two events.
		String text = buffer.asString();
		other.join();
		assertEquals("INFO - A\nINFO - B\n", text.replace(System.lineSeparator(), "\n"));
		assertEquals("INFO - C\nINFO - D\n", buffer.asString().replace(System.lineSeparator(), "\n"));
	}

	@Test
	public void threadLocalAppenderSeesOnlyItsThread() throws Exception {
		// get returns the same instance on every call.
		ThreadLocalAppender appender = ThreadLocalAppender.get();
		assertSame(appender, ThreadLocalAppender.get());
		final Logger log = LoggerHelper.getLogger("tla");
		CircularBufferAppender mine = new CircularBufferAppender();
		mine.activateOptions();
		// Only events logged by this thread inside the callback reach mine. The other thread's
		// "theirs" and the later "after" are not captured, and the thread-local slot is null again
		// once the callback returns.
		appender.withAppender(mine, () -> {
			log.warn("mine");
			Thread other = new Thread(() -> log.warn("theirs"));
			other.start();
			other.join();
			return null;
		});
		log.warn("after");
		assertNull(appender.getThreadLocalAppender());
		String text = mine.asString();
		assertTrue(text.contains("| tla | mine"));
		assertFalse(text.contains("theirs") || text.contains("after"));
	}
}
