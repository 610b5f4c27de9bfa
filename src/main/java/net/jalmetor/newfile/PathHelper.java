package net.jalmetor.newfile;

import java.util.ArrayList;
import java.util.List;

public class PathHelper {
  static String PathSeperator = "/";

  /** Return the canonical version of path. Empty and '.' path components are removed,
   * '..' components remove the preceding component.
   */

  public static String canonicalize(String path) {
    List<String> components = new ArrayList<String>();

    boolean canonicalIsAbsolute = path.startsWith(PathSeperator);

    // Splits on "/" only. Only a leading "/" marks the result absolute, and empty or "." elements
    // are dropped, so "/a/./b/../c" becomes "/a/c", "a//b/" becomes "a/b" and "./a" becomes "a".
    for (String pathElement : path.split(PathSeperator)) {
      if (pathElement.length() == 0 || pathElement.equals(".")) {
        continue;
      } else if (pathElement.equals("..")) {
        if (components.size() == 0) {
          // A ".." with nothing left to remove throws, as in "../x" or "/a/../..".
          throw new RuntimeException("relative path descends deeper than root in '" + path + "'");
        }
        components.remove(components.size() - 1);
      } else {
        components.add(pathElement);
      }
    }

    StringBuffer canonicalBuffer = new StringBuffer();

    if (canonicalIsAbsolute) {
      canonicalBuffer.append(PathSeperator);
    }
    boolean first = true;

    for (String component : components) {
      if (first) {
        first = false;
      } else {
        canonicalBuffer.append(PathSeperator);
      }
      canonicalBuffer.append(component);
    }

    return canonicalBuffer.toString();
  }
}
