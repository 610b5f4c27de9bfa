/*
 * Runs shell commands through one Executor whose settings carry over between calls. It checks
 * captured output, error and exit code, failure on a non-zero result, a timeout, and a spawned
 * process that is not waited for. A second test checks Environment's case-insensitive variable
 * lookup and its %-substitution rules.
 */
package net.jalmetor.lang;

import static org.junit.Assert.*;

import net.jalmetor.newfile.Directory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExecutorTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runsCommands() throws Exception {
		Executor executor = new Executor();
		// The single quotes keep the script as one argument to sh. The script echoes stdin, prints
		// the working directory, writes to stderr and exits with 3.
		executor.setCommandLine("sh -c 'cat; pwd; echo oops >&2; exit 3'");
		executor.setCurrentDirectory(new Directory(tmp.getRoot()));
		executor.setInputString("from stdin\n");
		executor.execute();
		// Output and error are compared without their trailing newlines.
		assertEquals("from stdin\n" + tmp.getRoot().getCanonicalPath(), executor.getLastOutput());
		assertEquals("oops", executor.getLastError());
		assertEquals(3, executor.getLastResult());
		executor.setFailOnNonZeroResult(true);
		try {
			executor.execute();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("result of 3"));
		}

		executor.setCommandLine("sleep 5");
		executor.setTimeout(new TimeDuration("200ms"));
		executor.setFailOnNonZeroResult(false);
		StopWatch watch = new StopWatch();
		executor.execute();
		// The 200 ms timeout ends a 5 s sleep, and the 4000 ms bound leaves room for slow
		// machines.
		assertTrue(watch.stop().inMilliseconds() < 4000);
		assertTrue(executor.getLastResult() != 0);

		executor.setTimeout(null);
		executor.setInputString(null);
		executor.setSpawn(true);
		executor.setCommandLine("sh -c 'echo spawned > out.txt'");
		executor.execute();
		// A spawned command is not waited for, so no output is captured and the file appears
		// later; the poll allows up to 50 × 100 ms.
		assertNull(executor.getLastOutput());
		java.io.File out = new java.io.File(tmp.getRoot(), "out.txt");
		for (int i = 0; i < 50 && out.length() == 0; i++)
			Thread.sleep(100);
		assertEquals("spawned\n", java.nio.file.Files.readString(out.toPath()));

		Process process = new ProcessBuilder("sleep", "1").start();
		assertEquals(process.pid(), ProcessX.getUnixPID(process));
		process.destroy();
	}

	@Test
	public void environmentVariables() {
		Environment env = Environment.getInstance();
		String path = System.getenv("PATH");
		// Variable lookups ignore case.
		assertEquals(path, env.get("path"));
		assertEquals("a " + path + " b", env.resolve("a %Path% b"));
		// A name can end at a second %, at a space or at the end of the text, or it can be written
		// as %[name].
		assertEquals("a " + path + " b", env.resolve("a %PATH b"));
		assertEquals("a " + path + "b", env.resolve("a %[path]b"));
		assertEquals("a " + path, env.resolve("a %PATH"));
		// %% is a literal %, and an unknown name becomes empty, which leaves the two spaces.
		assertEquals("50% of  x", env.resolve("50%% of %NoSuchVariable% x"));
		assertEquals("100%", env.resolve("100%"));
		// With true, an unknown name throws instead, and the message names the variable.
		assertEquals("50% x", env.resolve("50%% x", true));
		try {
			env.resolve("%NoSuchVariable%", true);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("NoSuchVariable"));
		}
	}
}
