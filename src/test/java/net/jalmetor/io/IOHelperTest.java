/*
 * Exercises the IOHelper helpers for reading, object serialization and closing; the stream's close
 * throws, to show that readLines still closes it and swallows the failure.
 */
package net.jalmetor.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class IOHelperTest {
	@Test
	public void readLinesSerializeAndQuietClose() throws Exception {
		// A one-element array lets the anonymous subclass record that close ran.
		final boolean[] closed = { false };
		InputStream in = new ByteArrayInputStream("one\r\ntwo\n\nthree".getBytes()) {
			public void close() throws IOException { closed[0] = true; throw new IOException("boom"); }
		};
		// Both \r\n and \n end a line, and the empty line between them is kept.
		assertEquals(List.of("one", "two", "", "three"), IOHelper.readLines(in));
		assertTrue(closed[0]);

		assertArrayEquals(new byte[] { 1, 2, 3 }, IOHelper.readFully(new ByteArrayInputStream(new byte[] { 1, 2, 3 })));
		assertEquals("text", IOHelper.readFully(new StringReader("text")));

		Date date = new Date(12345);
		Date copy = IOHelper.deserializeObject(IOHelper.serializeObject(date));
		assertEquals(date, copy);

		// Closing null is expected to do nothing, for streams and JDBC connections alike.
		IOHelper.close((InputStream) null);
		IOHelper.close((java.sql.Connection) null);
	}
}
