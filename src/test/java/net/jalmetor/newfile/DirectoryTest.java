/*
 * Exercises Directory in a temporary folder. It covers nested creation, parent and canonical
 * forms, and file listing with and without recursion and an extension filter. It also covers temp
 * files, deleting a tree with or without its root, and building a Directory from a file URL with
 * an escaped space.
 */
package net.jalmetor.newfile;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void makeListTempFileAndDeleteTree() {
    Directory root = new Directory(tmp.getRoot());
    Directory deep = new Directory(root, "a/b/c");
    assertFalse(deep.exists());
    deep.makeDirectories();
    assertTrue(deep.exists());
    // Equality ignores "./" and the trailing slash, so this matches the parent of a/b/c.
    assertEquals(new Directory(root, "./a/b/"), deep.getParent());
    assertTrue(deep.getCanonical().isCanonical());
    assertEquals(deep, deep.getCanonical());

    File text = new File(root, "a/x.txt");
    text.write("hello");
    new File(deep, "y.class").write("z");
    File temp = root.subdir("a").createTempFile("up", ".tmp");
    assertTrue(temp.exists());
    assertEquals(0, temp.length());

    // Without recursion, "a" holds x.txt and the temp file; y.class lies deeper and isn't counted.
    assertEquals(2, root.subdir("a").files().size());
    // The extension is given without a dot, and recursion finds y.class in a/b/c; without
    // recursion below it finds none.
    assertEquals(1, root.files(true, "class").size());
    assertEquals("y.class", root.files(true, "class").get(0).getName());
    assertEquals(0, root.files(false, "class").size());
    // A Directory over a regular file reports that it doesn't exist.
    assertFalse(new Directory(text.asFile()).exists());

    // false empties the tree but keeps "a"; true below removes "a" itself.
    root.subdir("a").deleteTree(false);
    assertTrue(root.subdir("a").exists());
    assertTrue(root.subdir("a").files(true, null).isEmpty());
    root.subdir("a").deleteTree(true);
    assertFalse(root.subdir("a").exists());
  }

  @Test
  public void fromFileUrlWithEscapes() throws Exception {
    java.io.File spaced = tmp.newFolder("with space");
    // The URL escapes the space, and the Directory must map it back to the real folder.
    Directory dir = new Directory(spaced.toURI().toURL());
    assertTrue(dir.exists());
    assertEquals(spaced.getCanonicalPath(), dir.getCanonicalPath());
  }
}
