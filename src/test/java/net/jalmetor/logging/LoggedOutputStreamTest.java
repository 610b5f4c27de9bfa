/*
 * Checks that LoggedOutputStream turns text written to it into log events at the given level and
 * logger, one event per completed line, and flushes an unfinished line on close.
 */
package net.jalmetor.logging;

import static org.junit.Assert.*;

import java.io.PrintStream;

import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LoggedOutputStreamTest {

	@Test
	public void linesBecomeLogEvents() {
		LogCapturingTransaction tx = new LogCapturingTransaction() {
			@Override
			protected void runImpl() {
				PrintStream stream = new LoggedOutputStream(Level.WARN, "captured");
				stream.println("line {} one");
				stream.println();
				stream.print("a");
				stream.print("b\nc");
				stream.println(new String(new char[3000]).replace('\0', 'y'));
				stream.print(new String(new char[3000]).replace('\0', 'z'));
				stream.close();
			}
		};
		tx.run();
		StringBuilder sb = new StringBuilder();
		for (LoggingEvent e : tx._events)
			sb.append(e.getLevel() + " " + e.getLoggerName() + " " + e.getRenderedMessage().replace("yyy", "").replace("zzz", "") + ";");
		// The empty println yields no event; "c" and the 3000 y's form one event; close flushes
		// the z's. Removing "yyy" and "zzz" strips each 3000-character run entirely.
		assertEquals("WARN captured line {} one;WARN captured ab;WARN captured c;WARN captured ;", sb.toString());
	}
}
