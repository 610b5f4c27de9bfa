/*
 * Checks MessageFormatter's main method output and how format fills placeholders from an argument
 * array, starting at the index given as the last argument.
 */
package net.jalmetor.logging;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MessageFormatterTest {

	@Test
	public void mainAndPlaceholderRules() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		MessageFormatter.main(new String[0]);
		assertEquals("1234 -       3531" + System.lineSeparator(), out.toString());

		Object[] objs = { "skip", "a", null, 7 };
		// With start index 1, "{}" takes the next argument in turn ("a", then null). "{n}" reads
		// index start+n ("{0}" gives "a", "{2}" gives 7) and doesn't advance the sequence, so
		// "{%3d}" formats 7 as "  7". "{x}" is left as written.
		assertEquals("a a null {x} 7 [  7]", MessageFormatter.format("{} {0} {} {x} {2} [{%3d}]", objs, 1));
		assertEquals("no braces", MessageFormatter.format("no braces", objs, 1));
	}
}
