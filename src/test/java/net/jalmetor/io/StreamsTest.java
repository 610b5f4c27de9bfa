/*
 * Drives the io stream classes end to end over in-memory streams. It covers Pipe copying,
 * TeeStream, timestamp headers, byte counting, bounded reading, read-progress callbacks and
 * XmlWriter output. It then checks StderrStream, which redirects System.err into a file.
 */
package net.jalmetor.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.jalmetor.newfile.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void streamPlumbing() throws Exception {
		// Byte values wrap every 256, so a dropped or reordered chunk anywhere in the 70000-byte
		// copy changes the result.
		byte[] data = new byte[70000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		final boolean[] closed = { false };
		ByteArrayOutputStream copy = new ByteArrayOutputStream() {
			public void close() { closed[0] = true; }
		};
		new Pipe(new ByteArrayInputStream(data), copy).process();
		assertArrayEquals(data, copy.toByteArray());
		// Pipe is expected to close its output when it finishes.
		assertTrue(closed[0]);
		StringWriter writer = new StringWriter();
		Thread thread = new Thread(new Pipe(new StringReader("chars"), writer));
		thread.start();
		// join makes the writer's contents visible here once the pipe thread has ended.
		thread.join();
		assertEquals("chars", writer.toString());

		ByteArrayOutputStream one = new ByteArrayOutputStream(), two = new ByteArrayOutputStream();
		TeeStream tee = new TeeStream(one, two);
		tee.print("both");
		tee.flush();
		assertEquals("both", one.toString());
		assertEquals("both", two.toString());

		ByteArrayOutputStream stamped = new ByteArrayOutputStream();
		TimestampedOutputStream ts = new TimestampedOutputStream(stamped);
		ts.print("a");
		ts.print("b");
		ts.flush();
		// Two prints give a single TIMESTAMP header, then line breaks, then "ab".
		assertTrue(stamped.toString().matches("TIMESTAMP: \\d{4}-\\d\\d-\\d\\d-\\w{3} \\d\\d:\\d\\d:\\d\\d\\R+ab"));

		ByteCountingStream counting = new ByteCountingStream(new NullOutputStream());
		counting.write(data);
		counting.write(data, 0, 10);
		counting.write(1);
		// The count is 70000 + 10 + 1: one per byte, whichever write overload is used.
		assertEquals(70011, counting.getByteCount());

		assertArrayEquals(data, new BytesBuilder(new ByteArrayInputStream(data)).asBytes());
		assertEquals(70000, new BytesBuilder(new ByteArrayInputStream(data), 70000).getByteCount());
		try {
			// The limit is inclusive: exactly 70000 bytes pass, and a limit one byte lower throws.
			new BytesBuilder(new ByteArrayInputStream(data), 69999);
			fail();
		} catch (RuntimeException expected) {
		}

		final List<String> updates = new ArrayList<String>();
		InputStreamProgressMonitor monitor = new InputStreamProgressMonitor(new ByteArrayInputStream(data, 0, 3000)) {
			protected void updateReadCount(int r, boolean finished) { updates.add(r + (finished ? "!" : "")); }
		};
		byte[] buffer = new byte[700];
		while (monitor.read(buffer) != -1)
			;
		monitor.close();
		// Reads of 700 bytes reach 700, 1400, 2100, 2800 and 3000. Only 700 and 2100 are reported
		// before the final 3000, which is flagged finished.
		assertEquals(List.of("700", "2100", "3000!"), updates);

		StringWriter xml = new StringWriter();
		XmlWriter xw = new XmlWriter(xml);
		xw.setPrettyPrint(true);
		xw.startElement("a");
		xw.simpleElement(" b ", "x < y & z.");
		xw.endElement("a");
		xw.flush();
		// The padded name " b " is written as b, the characters < and & become numeric references,
		// and pretty printing indents with a tab.
		assertEquals("<a>\n\t<b>x &#60; y &#38; z.</b>\n</a>\n", xml.toString());
		xw.startElement("c");
		try {
			// Closing any element other than the open one throws.
			xw.endElement("d");
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void stderrCopiedIntoFile() throws IOException {
		PrintStream err = System.err;
		// The logs directory does not exist yet, so init is expected to create it.
		File file = new File(tmp.getRoot(), "logs/err.log");
		try {
			StderrStream.init(file);
			System.err.println("to the file");
			System.err.flush();
		} finally {
			// init replaces System.err, so the original is put back even when an assertion fails.
			System.setErr(err);
		}
		String text = Files.readString(file.asFile().toPath());
		assertTrue(text, text.matches("TIMESTAMP: .*\\Rto the file\\R"));
	}
}
