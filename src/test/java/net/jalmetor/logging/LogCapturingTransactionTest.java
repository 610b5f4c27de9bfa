/*
 * Checks that LogCapturingTransaction records only events logged inside runImpl, tracks the most
 * severe level seen, rethrows a checked exception from runImpl and leaves no appender on the root
 * logger afterwards.
 */
package net.jalmetor.logging;

import static org.junit.Assert.*;

import org.junit.Test;

public class LogCapturingTransactionTest {

	@Test
	public void capturesEventsOfTheRunOnly() {
		final Logger log = LoggerHelper.getLogger("cap");
		LogCapturingTransaction tx = new LogCapturingTransaction() {
			@Override
			protected void runImpl() {
				log.info("one");
				log.error("two {}", 2, new IllegalStateException("bad"));
				log.warn("three");
			}
		};
		// Before a run no event has been seen, and the level reads ALL.
		assertEquals(Level.ALL, tx.getMostSevereLevel());
		tx.run();
		// Logged after the run, so it must neither be captured nor raise the level to FATAL.
		log.fatal("after the run");
		assertEquals(Level.ERROR, tx.getMostSevereLevel());
		String events = tx.getEventsAsString();
		assertTrue(events.contains("| INFO  | cap | one"));
		// The throwable's class and message follow the formatted message on a new line.
		assertTrue(events.contains("| ERROR | cap | two 2\njava.lang.IllegalStateException: bad\n"));
		assertFalse(events.contains("after"));

		LogCapturingTransaction failing = new LogCapturingTransaction() {
			@Override
			protected void runImpl() throws Exception {
				throw new Exception("checked");
			}
		};
		try {
			failing.run();
			fail();
		} catch (Exception e) {
			assertEquals("checked", e.getMessage());
		}
		// After both runs, the failing one included, the root logger has no appenders left.
		assertFalse(org.apache.log4j.Logger.getRootLogger().getAllAppenders().hasMoreElements());
	}
}
