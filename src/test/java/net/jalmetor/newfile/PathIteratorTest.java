/*
 * Builds a small file tree in a JUnit temporary folder and checks how PathIterator lists and
 * iterates it under masks, default excludes, recursion switches and a FileFilter, then how the
 * selector classes match and combine. Results are compared as sorted sets of root-relative paths,
 * so listing order counts only where an assertion checks positions directly. The root field is
 * shared by tree and names, so tree must run, or root be set, before names is called.
 */
package net.jalmetor.newfile;

import static org.junit.Assert.*;

import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import net.jalmetor.newfile.selector.AndSelector;
import net.jalmetor.newfile.selector.ExcludeSelector;
import net.jalmetor.newfile.selector.FileFilterSelector;
import net.jalmetor.newfile.selector.NameSelector;
import net.jalmetor.newfile.selector.OrSelector;
import net.jalmetor.newfile.selector.SelectorHelper;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PathIteratorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Directory root;

  /**
   * Maps each path to its path relative to root and collects them in a TreeSet, so comparisons
   * ignore order and duplicates.
   */
  private TreeSet<String> names(List<? extends Path> paths) {
    TreeSet<String> result = new TreeSet<String>();
    for (Path p : paths) {
      result.add(p.getPathRelativeTo(root));
    }
    return result;
  }

  /**
   * Writes eight one-character files, among them version-control entries (CVS, .svn, .cvsignore,
   * lower-case sub/cvs) and an upper-case .PNG, so the tests can see what the default excludes
   * drop and how case is matched.
   */
  private Directory tree() {
    root = new Directory(tmp.getRoot());
    for (String name : new String[] {"a.png", "b.txt", "CVS/Entries", ".svn/x.png", ".cvsignore", "sub/c.png",
        "sub/cvs/d.png", "sub/deeper/e.PNG"}) {
      new File(root, name).write("x");
    }
    return root;
  }

  @Test
  public void listsWithMasksAndDefaultExcludes() {
    PathIterator it = new PathIterator(tree(), "**/*.png");
    assertEquals(new TreeSet<String>(List.of("a.png", "sub/c.png", "sub/deeper/e.PNG")), names(it.listFiles()));
    // A file mask selects no directories.
    assertTrue(it.listDirectories().isEmpty());

    it = new PathIterator(root);
    // With no mask everything not excluded is selected; CVS, .svn and the lower-case sub/cvs are
    // all dropped.
    assertEquals(new TreeSet<String>(List.of("sub", "sub/deeper")), names(it.listDirectories()));
    List<Path> paths = it.listPaths();
    // A directory's contents come before the directory itself in listPaths.
    assertTrue(paths.indexOf(new File(root, "sub/c.png")) < paths.indexOf(root.subdir("sub")));
    List<Path> iterated = new ArrayList<Path>();
    for (Iterator<Path> i = it.iteratePaths(); i.hasNext();) {
      iterated.add(i.next());
    }
    assertEquals(new TreeSet<String>(names(paths)), names(iterated));
    assertEquals(names(it.listFiles()).size(), countOf(it.iterateFiles()));

    // With recursion off only the root's direct children remain; CVS, .svn and .cvsignore are
    // still excluded.
    it.setRecurse(false);
    assertEquals(new TreeSet<String>(List.of("a.png", "b.txt", "sub")), names(it.listPaths()));

    it = new PathIterator(root, "*.txt;sub/*");
    it.setUseDefaultExcludes(false);
    assertEquals(new TreeSet<String>(List.of("b.txt", "sub/c.png", "sub/cvs", "sub/deeper")), names(it.listPaths()));

    it = new PathIterator(root, "**/*.png");
    it.setRecurseIntoExcludedDirectories(false);
    assertEquals(new TreeSet<String>(List.of("a.png")), names(it.listFiles()));

    it = new PathIterator(root);
    // Only sub/deeper/e.PNG passes, so the filter does not keep the walk out of sub and sub/deeper
    // even though their names fail it.
    it.setFileFilter(new FileFilter() {
      public boolean accept(java.io.File f) {
        return f.getName().startsWith("e");
      }
    });
    assertEquals(new TreeSet<String>(List.of("sub/deeper/e.PNG")), names(it.listPaths()));
    // iterateDirectory yields nothing under the same filter.
    assertEquals(0, countOf(it.iterateDirectory()));
  }

  @Test
  public void unreadableDirectoryIsSkipped() {
    tree();
    java.io.File locked = new java.io.File(tmp.getRoot(), "sub/locked");
    // Takes read permission from everyone; the finally block gives it back so the rule's cleanup
    // can list and delete the directory.
    assertTrue(locked.mkdir() && locked.setReadable(false, false));
    try {
      // Only where its owner is really kept out (not as root) does listing it fail.
      Assume.assumeTrue(locked.listFiles() == null);
      PathIterator it = new PathIterator(root, "**/*.png");
      // The unreadable directory is skipped without the listing failing.
      assertEquals(new TreeSet<String>(List.of("a.png", "sub/c.png", "sub/deeper/e.PNG")), names(it.listFiles()));
      // It is still listed as a directory itself, though its contents cannot be read.
      assertEquals(new TreeSet<String>(List.of("sub", "sub/deeper", "sub/locked")), names(new PathIterator(root).listDirectories()));
    } finally {
      locked.setReadable(true, false);
    }
  }

  /**
   * Counts by calling next until hasNext is false, which uses up the iterator.
   */
  private int countOf(Iterator<?> i) {
    int n = 0;
    for (; i.hasNext(); i.next()) {
      n++;
    }
    return n;
  }

  @Test
  public void selectorsCombine() {
    root = new Directory(tmp.getRoot());
    File png = new File(root, "x/y.png");
    NameSelector caseSensitive = new NameSelector("x/*.PNG");
    assertTrue(caseSensitive.isSelected(root, png));
    caseSensitive.setCaseSensitive(true);
    assertFalse(caseSensitive.isSelected(root, png));
    assertFalse(new NameSelector("*.png").isSelected(root, png));
    assertTrue(new NameSelector("**/*.png").isSelected(root, png));
    assertTrue(SelectorHelper.match("src/**/A.java", "src/A.java", true));
    assertTrue(SelectorHelper.match("src/**/A.java", "src\\b\\c\\A.java", true));
    assertFalse(SelectorHelper.match("src/**/A.java", "srcA.java", true));
    // CVS directories and anything under .svn are rejected, but CVSROOT is kept: a name that only
    // starts with CVS does not count.
    assertFalse(SelectorHelper.DEFAULT_EXCLUDES.isSelected(root, root.subdir("CVS")));
    assertFalse(SelectorHelper.DEFAULT_EXCLUDES.isSelected(root, new File(root, ".svn/entries")));
    assertTrue(SelectorHelper.DEFAULT_EXCLUDES.isSelected(root, new File(root, "CVSROOT")));

    // An empty AndSelector selects everything and an empty OrSelector nothing; ExcludeSelector
    // negates what it holds, so empty it selects and holding a selecting OR it rejects.
    AndSelector and = new AndSelector();
    assertTrue(and.isSelected(root, png));
    and.add(new NameSelector("**/*.png"));
    and.add(new FileFilterSelector(new FileFilter() {
      public boolean accept(java.io.File f) {
        return f.getName().startsWith("z");
      }
    }));
    assertFalse(and.isSelected(root, png));
    OrSelector or = new OrSelector();
    assertFalse(or.isSelected(root, png));
    or.add(and);
    or.add(FileFilterSelector.ALWAYS_TRUE_SELECTOR);
    assertTrue(or.isSelected(root, png));
    ExcludeSelector exclude = new ExcludeSelector();
    assertTrue(exclude.isSelected(root, png));
    exclude.add(or);
    assertFalse(exclude.isSelected(root, png));
  }
}
