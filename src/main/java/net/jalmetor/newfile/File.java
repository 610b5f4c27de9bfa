/*
 * Wraps a java.io.File that names a regular file and offers opening, reading, writing, copying,
 * moving, hashing and serializing it. Checked IOExceptions are rethrown through
 * ExceptionPropagator.wrap. Path resolution and the cached canonical path come from the Path
 * superclass, and most operations reach the file through getImpl() and getCanonicalPath(). Writes
 * that truncate go through createOutputStream(), which first creates missing parent directories,
 * while appending opens the file directly. exists() is true only for a regular file, so reads,
 * copyFileTo and the inherited delete treat a directory at this path as absent.
 */
package net.jalmetor.newfile;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import net.jalmetor.io.Pipe;
import net.jalmetor.io.StreamHelper;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.lang.Pair;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.net.UrlX;
import net.jalmetor.util.Crypto;

public class File extends Path<File> {
  private static final long serialVersionUID = -5311069095907716790L;
  private static final Logger logger = LoggerHelper.getLogger();

  public File(java.io.File parent, String name) {
    this(new java.io.File(parent, name));
  }

  public File(Directory parent, String name) {
    this(new java.io.File(parent.getImpl(), name));
  }

  public File(URI uri) {
    this(new java.io.File(uri));
  }

  public File(java.io.File file) {
    this(file, false);
  }

  /**
   * The only constructor that can set the flag; true tells Path the file is already canonical, so
   * asCanonicalFile returns it without resolving again. Every public constructor passes false.
   */
  private File(java.io.File impl, boolean isCanonical) {
    super(impl, isCanonical);
  }

  public File(String pathname) {
    this(new java.io.File(pathname));
  }

  /**
   * The URL becomes a URI, and java.io.File(URI) accepts only an absolute, hierarchical file: URI,
   * throwing IllegalArgumentException otherwise.
   */
  public File(URL url) {
    this(UrlX.toURI(url));
  }

  public File(String directory, String name) {
    this(new java.io.File(directory), name);
  }

  public FileWriter createWriter() {
    try {
      return new FileWriter(asFile());
    } catch (Exception e) {
      throw ExceptionPropagator.wrap(e);
    }
  }

  
  /**
   * Example: root /src and file /src/net/x/Foo.java give "net.x.Foo", and /src/Foo.java gives
   * "Foo". Separators become dots and the extension is dropped.
   */
  public String convertToClassname(Directory root) {
    String directory = getParent().getPathRelativeTo(root);
    directory = directory.replace(java.io.File.separator, ".");
    String className = directory.length() == 0 ? getBaseFilename() : directory + "." + getBaseFilename();

    return className;
  }

  public BufferedReader createReader() {
    try {
      return new BufferedReader(new FileReader(getImpl()));
    } catch (Exception e) {
      throw ExceptionPropagator.wrap(e);
    }
  }

  /**
   * Create and return a FileInputStream; if the file is not found throw an
   * exception
   */
  public FileInputStream createInputStream() {
    try {
      if (exists()) {
        return new FileInputStream(getImpl());
      } else {
        throw new FileNotFoundException(getCanonicalPath());
      }
    } catch (Exception e) {
      throw ExceptionPropagator.wrap(e);
    }
  }

  /**
   * Unlike the no-argument overload, this opens the path as given and does not create missing
   * parent directories.
   */
  public FileOutputStream createOutputStream(boolean append) {
    try {
      return new FileOutputStream(getImpl(), append);
    } catch (Exception e) {
      throw ExceptionPropagator.wrap(e);
    }
  }

  public PrintStream createPrintStream() {
    return createPrintStream(false);
  }

  public PrintStream createPrintStream(boolean append) {
    return new PrintStream(createOutputStream(append));
  }

  /**
   * Copies in 100000-byte chunks until read returns -1, then gives the target this file's
   * modification time. The target's parent directories are created and an existing target is
   * deleted first, so a copy onto itself would remove the source before reading it.
   */
  public void copyFileTo(File target) {
    if (!exists()) {
      throw new RuntimeException("source file not found " + getCanonicalPath());
    } else {
      logger.trace("copying " + getCanonicalPath() + " to " + target.getCanonicalPath());
    }

    try {      
      target.getParent().makeDirectories();

      InputStream source = new FileInputStream(getImpl());

      if (target.exists()) {
        target.delete();
      }

      OutputStream dest = new FileOutputStream(target.getImpl());

      byte[] buf = new byte[100000];
      int len;
      while (true) {
        len = source.read(buf);
        if (len < 0) {
          break;
        }
        dest.write(buf, 0, len);
      }

      source.close();
      dest.close();

      target.setLastModified(getLastModified());
    } catch (IOException e) {
      throw ExceptionPropagator.wrap(e);
    }
  }

  /**
   * Uses the canonical path and needs the last dot after the last separator: /src/Foo.java gives
   * "java", while /a.b/c gives "" because its dot lies in a directory name.
   */
  public String getExtension() {
    String path = getCanonicalPath();

    int dot = path.lastIndexOf('.');
    int slash = path.lastIndexOf(java.io.File.separatorChar);

    if (dot > 0 && dot > slash) {
      return path.substring(dot + 1);
    } else {
      return "";
    }
  }

  /**
   * This is a prefix test on canonical paths that needs a separator after the root, so root /a
   * and file /a/b/c.txt give "b/c.txt", root / gives "a/b/c.txt", and the root itself gives "".
   */
  public String getPathRelativeTo(File root) {
    String rootString = root.getCanonicalPath();
    String pathString = getCanonicalPath();
    String rootPrefix = rootString.endsWith(java.io.File.separator) ? rootString : rootString + java.io.File.separator;
    if (pathString.equals(rootString)) {
      return "";
    } else if (pathString.startsWith(rootPrefix)) {
      return pathString.substring(rootPrefix.length());
    } else {
      throw new RuntimeException("file " + pathString + " not in path " + rootString);
    }
  }

  public FileReader createFileReader() {
    try {
      return new FileReader(getImpl());
    } catch (Exception e) {
      throw ExceptionPropagator.wrap(e);
    }
  }

  /**
   * Truncates an existing file. Parent directories are created first, so writing to /new/dir/x.txt
   * works without a prior mkdir.
   */
  public FileOutputStream createOutputStream() {
    try {
      if (!getParent().exists()) {
        getParent().makeDirectories();
      }
      return new FileOutputStream(asCanonicalFile());
    } catch (Exception e) {
      throw ExceptionPropagator.wrap(e);
    }
  }

  /**
   * Compares the first two characters of both canonical paths, ignoring case, so C:\a and c:\b
   * match on "c:".
   */
  public boolean sameDrive(File destFile) {
    return destFile.getCanonicalPath().substring(0, 2).equalsIgnoreCase(getCanonicalPath().substring(0, 2));
  }

  /**
   * On the same drive renameTo is used, which throws if the destination already exists; otherwise
   * the file is copied and the source deleted, so an existing destination is replaced.
   */
  public void moveTo(File destFile) {
    if (sameDrive(destFile)) {
      renameTo(destFile);
    } else {
      copyFileTo(destFile);
      delete();
    }
  }

  /**
   * Keeps this file's name, so moving /a/x.txt to directory /b targets /b/x.txt.
   */
  public void moveTo(Directory parent) {
    moveTo(new File(parent, this.getName()));
  }

  /**
   * Lines are decoded with the platform default charset and line terminators are stripped; an
   * empty file gives an empty list.
   */
  public List<String> readLines() {
    try {
      BufferedReader reader = new BufferedReader(new FileReader(getImpl()));
      List<String> result = new ArrayList<String>();

      String line;
      while ((line = reader.readLine()) != null) {
        result.add(line);
      }
      reader.close();

      return result;
    } catch (IOException e) {
      throw ExceptionPropagator.wrap(e);
    }
  }

  /**
   * Return the length of this file, or 0 if this file does not exist.
   * 
   */
  public long length() {
    return getImpl().length();
  }

  /**
   * The whole file is loaded into one array sized from length(), then filled by readFully, which
   * throws EOFException if fewer bytes can be read.
   */
  public byte[] readBytes() {
    if (!exists()) {
      throw new RuntimeException(getCanonicalPath() + " file not found.");
    }

    DataInputStream reader;
    byte[] bytes = new byte[(int) length()];

    try {
      reader = new DataInputStream(new FileInputStream(getImpl()));

      reader.readFully(bytes);

      reader.close();

      return bytes;
    } catch (IOException e) {
      throw ExceptionPropagator.wrap(e);
    }
  }

  /**
   * Decodes with the platform default charset.
   */
  public String readText() {
    return new String(readBytes());
  }

  /**
   * Write each string on its own line, adding newline to the end of each line
   */
  public void write(String[] data) {
    PrintStream out = createPrintStream();

    try {
      for (int i = 0; i < data.length; i++) {
        out.println(data[i]);
      }
    } finally {
      out.close();
    }
  }

  /**
   * run() is called directly, so the copy happens on the calling thread before write returns.
   */
  public void write(InputStream stream) {
    Pipe p = new Pipe(stream, createOutputStream());
    p.run();
  }

  public void write(byte[] content) {
    write(content, false);
  }

  /**
   * Encodes with the platform default charset.
   */
  public void write(String content, boolean append) {
    write(content.getBytes(), append);
  }

  public void write(String content) {
    write(content, false);
  }

  /**
   * Writes one serialized object, replacing any previous content; readObject reads it back.
   */
  public void writeObject(Object o) {
    try {
      ObjectOutputStream out = new ObjectOutputStream(createOutputStream());
      out.writeObject(o);
      out.close();
    } catch (IOException e) {
      throw ExceptionPropagator.wrap(e);
    }
  }

  /**
   * On failure the stream is force-closed before rethrowing; in is still null if the
   * ObjectInputStream constructor failed.
   */
  public Object readObject() {
    ObjectInputStream in = null;
    try {
      in = new ObjectInputStream(createInputStream());
      Object o = in.readObject();
      in.close();
      return o;
    } catch (Exception e) {
      StreamHelper.forcedClose(in);
      
      throw ExceptionPropagator.wrap(e);
    }
  }

  /**
   * Write each string to the file on its own line, adding newline to the end of
   * each line
   */
  public void write(Iterable<String> iterable) {
    write(iterable, false);
  }

  /**
   * Write each string to the file on its own line, adding newline to the end of
   * each line
   */
  public void write(Iterable<String> iterable, boolean append) {
    // Every line, including the last, gets a trailing "\n", so ["a","b"] becomes "a\nb\n", and an
    // empty iterable writes an empty file.
    String s = "";

    for (String line : iterable) {
      s += line + "\n";
    }

    write(s, append);
  }

  public void write(byte[] content, boolean append) {
    try {
      // Appending is used only when the file already exists; a missing file goes through
      // createOutputStream(), which makes its parent directories.
      FileOutputStream out = append && exists() ? createOutputStream(true) : createOutputStream();
      out.write(content);
      out.flush();
      out.close();
    } catch (IOException e) {
      throw ExceptionPropagator.wrap(e);
    }
  }

  /**
   * Copies src file to dst file. If the dst file does not
   * exist, it is created
   */
  public void nioCopyTo(File destFile) {
    // Unlike copyFileTo, this neither creates parent directories nor copies the modification time;
    // FileOutputStream truncates the destination before transferFrom copies inChannel.size() bytes
    // from position 0.
    java.io.File dst = destFile.getImpl();
    java.io.File src = getImpl();

    try {
      if (!dst.exists()) {
        dst.createNewFile();
      }

      FileChannel inChannel = null;
      FileChannel outChannel = null;

      try {
        inChannel = new FileInputStream(src).getChannel();
        outChannel = new FileOutputStream(dst).getChannel();
        outChannel.transferFrom(inChannel, 0, inChannel.size());
      } finally {
        if (inChannel != null) {
          inChannel.close();
        }
        if (outChannel != null) {
          outChannel.close();
        }
      }
    } catch (IOException e) {
      throw ExceptionPropagator.wrap(e);
    }
  }

  /**
   * Only another File with the same canonical path is equal, so a Directory for the same path
   * never is; this matches Path.hashCode.
   */
  public boolean equals(Object o) {
    if (o instanceof File) {
      return ((File) o).getCanonicalPath().equals(getCanonicalPath());
    } else {
      return false;
    }
  }

  /**
   * True only when the path exists and is a regular file, so a directory here counts as missing.
   */
  public boolean exists() {
    if (getImpl().exists() && getImpl().isFile()) {
      return true;
    } else {
      return false;
    }
  }

  public byte[] calculateMd5() {
    return Crypto.calculateMd5(readBytes());
  }

  public byte[] calculateSha() {
    return Crypto.calculateSha(readBytes());
  }

  /**
   * Reads the file once and hashes the same bytes with both algorithms.
   */
  public Pair<byte[], byte[]> calculateMd5AndSha() {
    byte[] data = readBytes();
    byte[] md5 = Crypto.calculateMd5(data);
    byte[] sha = Crypto.calculateSha(data);
    return new Pair<byte[], byte[]>(md5, sha);
  }

  public String getPath() {
    return getImpl().getPath();
  }

  public boolean isDirectory() {
    return false;
  }
}
