/*
 * Checks that canonicalize drops ".", resolves "..", collapses doubled and trailing slashes, keeps
 * a leading slash, and throws a RuntimeException whenever ".." would climb above the path's start.
 */
package net.jalmetor.newfile;

import static org.junit.Assert.*;

import org.junit.Test;

public class PathHelperTest {
  @Test
  public void canonicalize() {
    assertEquals("/a/c", PathHelper.canonicalize("/a/./b/../c"));
    assertEquals("a/b", PathHelper.canonicalize("a//b/"));
    assertEquals("/", PathHelper.canonicalize("/"));
    assertEquals("a", PathHelper.canonicalize("./a"));
    assertEquals("b", PathHelper.canonicalize("a/.././b"));
    for (String bad : new String[] {"../x", "/a/../.."}) {
      try {
        PathHelper.canonicalize(bad);
        fail(bad);
      } catch (RuntimeException expected) {
      }
    }
  }
}
