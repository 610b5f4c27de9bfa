package net.jalmetor.newfile;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.net.UrlX;

/**
 * A directory wrapper, the sibling of File. Equality and hashing go by canonical path, and exists()
 * is true only for a directory, so a regular file at the same path counts as absent.
 */
public class Directory extends Path<Directory> {
  private static final long serialVersionUID = 2618467104353295431L;
  private static final Logger logger = LoggerHelper.getLogger();

  public Directory(String pathname) {
    this(new java.io.File(pathname));
  }

  public Directory(java.io.File file) {
    this(file, false);
  }

  public Directory(java.io.File file, boolean isCanonical) {
    super(file, isCanonical);
  }

  public Directory(URL url) {
    this(new java.io.File(UrlX.toURI(url)));
  }

  /**
   * name may hold several parts, "a/b/c" or "./logs/".
   */
  public Directory(Directory parent, String name) {
    this(new java.io.File(parent.getImpl(), name));
  }

  public Directory subdir(String name) {
    return new Directory(this, name);
  }

  public Directory getCanonical() {
    return new Directory(asCanonicalFile(), true);
  }

  /**
   * Makes this directory and any missing parents; throws when it still does not exist afterwards.
   */
  public void makeDirectories() {
    if (!exists()) {
      getImpl().mkdirs();
      if (!exists()) {
        throw new RuntimeException("unable to make directory " + getCanonicalPath());
      }
    }
  }

  /**
   * The regular files directly inside this directory.
   */
  public List<File> files() {
    return files(false, null);
  }

  /**
   * The regular files inside, with the given extension (without the dot, as File.getExtension
   * gives it) or all when it is null; recursive descends into subdirectories.
   */
  public List<File> files(boolean recursive, String extension) {
    List<File> result = new ArrayList<File>();
    addFiles(getImpl(), recursive, extension, result);
    return result;
  }

  private static void addFiles(java.io.File dir, boolean recursive, String extension, List<File> result) {
    java.io.File[] children = dir.listFiles();
    if (children == null) {
      return;
    }
    for (java.io.File child : children) {
      if (child.isFile()) {
        File file = new File(child);
        if (extension == null || extension.equals(file.getExtension())) {
          result.add(file);
        }
      } else if (recursive && child.isDirectory()) {
        addFiles(child, recursive, extension, result);
      }
    }
  }

  /**
   * Creates a new empty, uniquely named file inside this directory.
   */
  public File createTempFile(String prefix, String suffix) {
    try {
      return new File(Files.createTempFile(getImpl().toPath(), prefix, suffix).toFile());
    } catch (IOException e) {
      throw ExceptionPropagator.wrap(e);
    }
  }

  /**
   * Deletes everything inside this directory, and the directory itself when deleteSelf is true.
   */
  public void deleteTree(boolean deleteSelf) {
    logger.trace("deleting tree " + getCanonicalPath());
    deleteContents(getImpl());
    if (deleteSelf) {
      delete();
    }
  }

  private static void deleteContents(java.io.File dir) {
    java.io.File[] children = dir.listFiles();
    if (children == null) {
      return;
    }
    for (java.io.File child : children) {
      if (child.isDirectory()) {
        deleteContents(child);
      }
      if (!child.delete() && child.exists()) {
        throw new RuntimeException("unable to delete " + child.getAbsolutePath());
      }
    }
  }

  public boolean equals(Object o) {
    if (o instanceof Directory) {
      return ((Directory) o).getCanonicalPath().equals(getCanonicalPath());
    } else {
      return false;
    }
  }

  public boolean exists() {
    return getImpl().exists() && getImpl().isDirectory();
  }

  public boolean isDirectory() {
    return true;
  }
}
