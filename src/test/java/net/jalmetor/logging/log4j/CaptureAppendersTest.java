package net.jalmetor.logging.log4j;

import static org.junit.Assert.*;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

import org.junit.Test;

public class CaptureAppendersTest {

	@Test
	public void circularBufferKeepsTheLastEvents() {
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
		assertTrue(text.contains("| ERROR | circ | third\njava.lang.RuntimeException: trace\n"));
	}

	@Test
	public void threadLocalAppenderSeesOnlyItsThread() throws Exception {
		ThreadLocalAppender appender = ThreadLocalAppender.get();
		assertSame(appender, ThreadLocalAppender.get());
		final Logger log = LoggerHelper.getLogger("tla");
		CircularBufferAppender mine = new CircularBufferAppender();
		mine.activateOptions();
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
