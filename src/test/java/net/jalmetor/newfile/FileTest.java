/*
 * Exercises File's read and write overloads for text, lines, bytes, streams and serialized
 * objects, with and without appending. It also covers digests, name helpers, relative paths,
 * copying, moving, renaming and deleting. Then it checks Path's filename scrubbing and timestamps,
 * and that a copy continues after a source returns short reads.
 */
package net.jalmetor.newfile;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readWriteCopyMoveAndNames() throws Exception {
    Directory root = new Directory(tmp.getRoot());
    // The parent directories new/dir don't exist yet; the write creates them.
    File text = new File(root, "new/dir/notes.v2.txt");
    text.write("one");
    // true appends instead of overwriting.
    text.write("two", true);
    assertEquals("onetwo", text.readText());
    text.write(Arrays.asList("a", "b"));
    text.write(Arrays.asList("c"), true);
    assertEquals(Arrays.asList("a", "b", "c"), text.readLines());
    assertEquals("a", text.createReader().readLine());
    text.write(new byte[] {1, 2});
    text.write(new byte[] {3}, true);
    assertArrayEquals(new byte[] {1, 2, 3}, text.readBytes());
    assertEquals(1, text.createInputStream().read());
    PrintStream out = text.createPrintStream(true);
    out.print("x");
    out.close();
    // Three bytes plus the "x" printed through the appending stream gives 4.
    assertEquals(4, text.length());
    text.write(new ByteArrayInputStream("streamed".getBytes()));
    assertEquals("streamed", text.readText());

    File obj = new File(root, "obj.ser");
    // Month 1 is February, since GregorianCalendar months start at 0.
    obj.writeObject(new GregorianCalendar(2020, 1, 2));
    assertEquals(new GregorianCalendar(2020, 1, 2), obj.readObject());

    // "SHA" names SHA-1 in the JDK.
    assertArrayEquals(MessageDigest.getInstance("MD5").digest("streamed".getBytes()), text.calculateMd5());
    assertArrayEquals(MessageDigest.getInstance("SHA").digest("streamed".getBytes()), text.calculateSha());
    assertArrayEquals(text.calculateSha(), text.calculateMd5AndSha().getRight());
    assertEquals("txt", text.getExtension());
    // Only the last extension is removed, so notes.v2.txt gives notes.v2.
    assertEquals("notes.v2", text.getBaseFilename());
    assertEquals("new/dir/notes.v2.txt", text.getPathRelativeTo(root));
    try {
      // "ne" is a string prefix of "new" but not a parent directory, so this must fail with " not
      // in path ".
      text.getPathRelativeTo(new Directory(root, "ne"));
      fail("a sibling whose name extends the root's");
    } catch (RuntimeException expected) {
      assertTrue(expected.getMessage().contains(" not in path "));
    }
    // The path relative to root has its extension dropped and its slashes turned into dots.
    assertEquals("new.dir.notes", new File(root, "new/dir/notes.java").convertToClassname(root));
    assertEquals("Top", new File(root, "Top.class").convertToClassname(root));

    File copy = new File(root, "copies/deep/c.txt");
    text.copyFileTo(copy);
    assertEquals("streamed", copy.readText());
    // The copy keeps the source's modification time.
    assertEquals(text.getLastModified(), copy.getLastModified());
    File nio = new File(root, "nio.txt");
    text.nioCopyTo(nio);
    assertEquals("streamed", nio.readText());

    File moved = new File(root, "moved.txt");
    copy.moveTo(moved);
    assertFalse(copy.exists());
    assertEquals("streamed", moved.readText());
    // Moving onto a directory keeps the file name, giving new/moved.txt.
    moved.moveTo(root.subdir("new"));
    assertTrue(new File(root, "new/moved.txt").exists());
    File renamed = new File(root, "renamed.txt");
    nio.renameTo(renamed);
    assertTrue(renamed.exists() && !nio.exists());
    try {
      text.renameTo(renamed);
      fail("rename onto an existing file");
    } catch (RuntimeException expected) {
    }
    renamed.delete();
    assertFalse(renamed.exists());

    // ':', ' ', '*' and '?' are removed, so "a:b c*?.txt" becomes "abc.txt".
    assertEquals("abc.txt", Path.scrubFileName("a:b c*?.txt"));
    String stamp = Path.getFileSystemCompatibleTimestamp(new GregorianCalendar(2021, 2, 4, 13, 5, 6).getTime());
    // The format is year-month-day-weekday_hour-minute-second; month 2 is March, and 4 March 2021
    // is a Thursday.
    assertEquals("2021-03-04-Thu_13-05-06", stamp);
    // A fresh timestamp is unchanged by scrubbing, so it can be used directly in file names.
    assertEquals(Path.scrubFileName(Path.getFileSystemCompatibleTimestamp()), Path.getFileSystemCompatibleTimestamp());
  }

  @Test
  public void pathRelativeToTheFilesystemRootOrASibling() {
    Directory root = new Directory(tmp.getRoot());
    File text = new File(root, "new/notes.txt");
    // The canonical path without its leading "/" is the path relative to the filesystem root.
    String withoutSlash = text.getCanonicalPath().substring(1);
    assertEquals(withoutSlash, text.getPathRelativeTo(new Directory("/")));
    assertEquals(withoutSlash, text.getPathRelativeTo(new File("/")));
    // A File naming the temp folder works as a base just like a Directory.
    assertEquals("new/notes.txt", text.getPathRelativeTo(new File(tmp.getRoot())));
    try {
      // The same prefix check applies when the base is a File instead of a Directory.
      text.getPathRelativeTo(new File(root, "ne"));
      fail("a sibling whose name extends the root's");
    } catch (RuntimeException expected) {
      assertTrue(expected.getMessage().contains(" not in path "));
    }
  }

  @Test
  public void copyGoesOnAfterAShortRead() throws Exception {
    // Each read of /proc/self/maps returns at most about one page, well short of the copy buffer.
    java.io.File maps = new java.io.File("/proc/self/maps");
    // The test is skipped where /proc/self/maps doesn't exist.
    Assume.assumeTrue(maps.isFile());
    File copy = new File(new Directory(tmp.getRoot()), "maps.txt");
    new File(maps).copyFileTo(copy);
    List<String> lines = copy.readLines();
    List<String> source = Files.readAllLines(maps.toPath());
    assertTrue(lines.size() > 100);
    // More than 100 lines and a matching last line show that the copy continued past the first
    // short read.
    assertEquals(source.get(source.size() - 1), lines.get(lines.size() - 1));
  }
}
