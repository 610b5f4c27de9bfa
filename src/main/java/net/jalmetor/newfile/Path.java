/*
 * Holds a java.io.File and the state shared by its file and directory subclasses: the wrapped
 * file, a flag saying it is already canonical, and a lazily cached canonical path. Most methods
 * resolve through getCanonicalPath(), which computes the path once and reuses it, so later
 * filesystem changes are not reflected. Subclasses supply exists(), equals() and isDirectory(),
 * which renameTo and delete call. Static helpers turn strings and dates into names usable in the
 * filesystem.
 */
package net.jalmetor.newfile;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import net.jalmetor.chrono.DateTime;
import net.jalmetor.collections.ListX;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.text.ThreadSafeSimpleDateFormat;

public abstract class Path<T extends Path> implements Serializable {
  private static final long serialVersionUID = 6722355639765978634L;

  private static final Logger logger = LoggerHelper.getLogger();
  private java.io.File impl_;

  private boolean isCanonical_ = false;

  /**
   * Filled on the first getCanonicalPath call and never cleared afterwards.
   */
  private String canonicalPath_;

  protected Path(java.io.File file, boolean isCanonical) {
    impl_ = file;
    isCanonical_ = isCanonical;
  }

  /**
   * Resolves the canonical file first, so a relative path such as x.txt still gets its real
   * parent. The Directory is built with isCanonical true, and null is returned at a filesystem
   * root.
   */
  public Directory getParent() {
    java.io.File f = asCanonicalFile().getParentFile();
    if (f == null) {
      return null;
    } else {
      return new Directory(f, true);
    }
  }

  /**
   * Throws instead of returning false, both when the destination exists and when the rename fails,
   * so any normal return is true.
   */
  public boolean renameTo(T destFile) {
    if (destFile.exists()) {
      throw new RuntimeException("unable to rename " + getCanonicalPath() + " to " + destFile.getCanonicalPath() + " to file already exists."); 
    }
    
    boolean result = impl_.renameTo(destFile.getImpl());

    if (!result) {
      throw new RuntimeException("unable to rename " + getCanonicalPath() + " to " + destFile.getCanonicalPath());
    }

    logger.trace("renamed " + getCanonicalPath() + " to " + destFile.getCanonicalPath());

    return result;
  }

  public boolean sameDrive(Path destPathOrDir) {
    return destPathOrDir.getCanonicalPath().substring(0, 2).equalsIgnoreCase(getCanonicalPath().substring(0, 2));
  }


  public java.io.File asFile() {
    return impl_;
  }

  /**
   * If canonical resolution fails, falls back to getCanonicalPath, which itself falls back to the
   * absolute path.
   */
  public java.io.File asCanonicalFile() {
    if (isCanonical_) {
      return asFile();
    } else {
      try {
        return impl_.getCanonicalFile();
      } catch (IOException e) {
        return new java.io.File(getCanonicalPath());
      }
    }
  }

  public String getName() {
    return getImpl().getName();
  }

  public String getPath() {
    return getImpl().getPath();
  }

  /**
   * On IOException the absolute path is cached instead, and that value is kept for all later
   * calls.
   */
  public String getCanonicalPath() {
    if (canonicalPath_ == null) {
      try {
        canonicalPath_ = getImpl().getCanonicalPath();
      } catch (IOException e) {
        logger.warn("unable to get canonical path for " + impl_.getAbsolutePath() );
        canonicalPath_ = impl_.getAbsolutePath();
      }
    }

    return canonicalPath_;
  }

  public String getPathRelativeTo(Directory root) {
    String rootString = root.getCanonicalPath();
    String pathString = getCanonicalPath();
    // A root such as / already ends in its separator, so none is added after it.
    String rootPrefix = rootString.endsWith(java.io.File.separator) ? rootString : rootString + java.io.File.separator;
    
    if (pathString.equals(rootString)) {
      return "";
    }  else if (pathString.startsWith(rootPrefix)) {
      // Example: root /a and path /a/b/c give "b/c", and root / gives "a/b/c"; the prefix length
      // skips the separator after the root.
      return pathString.substring(rootPrefix.length());
    } else {
      throw new RuntimeException("file " + pathString + " not in path " + rootString);
    }
  }

  public URL toURL() {
    try {
      return impl_.toURL();
    } catch (MalformedURLException e) {
      throw ExceptionPropagator.wrap(e);
    }
  }

  /**
   * Does nothing when exists() is false. It throws only if the path still exists after delete()
   * returned false, so a path removed concurrently does not fail.
   */
  public void delete() {
    logger.trace("deleting " + getCanonicalPath()); 
    
    if (exists()) {
      boolean result = impl_.delete();
      
      if (exists() && !result) {
        throw new RuntimeException("unable to delete " + getCanonicalPath());
      }
    }
  }

  /**
   * java.io.File.lastModified returns 0 for a missing file, which gives a DateTime at epoch
   * millisecond 0.
   */
  public DateTime getLastModified() {
    return new DateTime(getImpl().lastModified());
  }

  public void setLastModified(DateTime lastModified) {    
    getImpl().setLastModified(lastModified.inMillis());
  }

  public boolean isCanonical() {
    return isCanonical_;
  }
  
  public boolean isRelative() {
    return !impl_.isAbsolute();
  }
  

  public boolean isAbsolute() {
    return impl_.isAbsolute();
  }

  protected java.io.File getImpl() {
    return impl_;
  }

  public abstract boolean isDirectory();

  /**
   * Hashes the same canonical path that subclasses compare in equals.
   */
  public int hashCode() {
    return getCanonicalPath().hashCode();
  }

  public abstract boolean equals(Object o);

  public abstract boolean exists();

  /**
   * Returns the path as given, not the canonical one.
   */
  public String toString() {
    return getImpl().getPath();
  }

  
  /**
   * The nine characters scrubFileName removes.
   */
  private static List<Character> _forbiddenChar = ListX.create(Character.valueOf('/'), Character.valueOf('\\'), Character.valueOf(':'), Character.valueOf('*'), Character
      .valueOf('?'), Character.valueOf('"'), Character.valueOf('<'), Character.valueOf('>'), Character.valueOf('|'));

  /**
   * Make a file name filesystem compatible on windows, or posix systems:
   * forbidden characters and whitespace are removed.
   */
  public static String scrubFileName(String fileName) {
    String result = fileName;
    for (Character c : _forbiddenChar) {
      result = result.replace(c.charValue(), ' ');
    }

    return result.replaceAll("\\s", "");
  }

  public static String getFileSystemCompatibleTimestamp() {
    return getFileSystemCompatibleTimestamp(new Date());
  }

  /**
   * Strips directories and the last extension from the canonical path: /src/Foo.tar.gz gives
   * "Foo.tar", and /a.b/c keeps "c" because the dot lies in a directory name.
   */
  public String getBaseFilename() {
    String path = getCanonicalPath();
    
    int dot = path.lastIndexOf('.');    
    int slash = path.lastIndexOf(java.io.File.separatorChar);
    
    if (dot < slash) {
      dot = path.length();
    }
    
    return path.substring(slash + 1, dot);
  }
  

  /**
   * Fields are joined by hyphens and an underscore, so the result holds no ':' or '/' and can
   * appear in a file name.
   */
  public static final DateFormat THREADSAFE_DATE_FORMATTER = new ThreadSafeSimpleDateFormat(
      "yyyy-MM-dd-EEE_HH-mm-ss");

  public static String getFileSystemCompatibleTimestamp(Date d) {
    return THREADSAFE_DATE_FORMATTER.format(d);
  }

  public static DateFormat getFileSystemCompatibleDateFormat() {
    return THREADSAFE_DATE_FORMATTER;
  }

}
