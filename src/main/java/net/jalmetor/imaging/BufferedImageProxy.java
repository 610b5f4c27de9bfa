/*
 * Concrete image proxy that just holds a caller-supplied delegate and always preserves aspect
 * ratio; the two constructors differ only in location type and qualified name.
 */
package net.jalmetor.imaging;

import java.net.URL;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.File;

public class BufferedImageProxy<T> extends AbstractImageProxy<T> {
  private static final Logger logger = LoggerHelper.getLogger();

  private T _delegate;

  public BufferedImageProxy(URL location, String uuid, String title, T delegate) {
    logger.toString();
    setUuid(uuid);
    setQualifiedName(uuid);
    setImageLocation(location);

    setTitle(title);
    _delegate = delegate;
  }

  public BufferedImageProxy(File location, String uuid, String title, T delegate) {
    logger.toString();
    setUuid(uuid);
    // The file form uses the canonical path as qualified name; with no file it stays null, so
    // getQualifiedName falls back to the uuid.
    if (location != null) setQualifiedName(location.getCanonicalPath());
    else setQualifiedName(null);
    setImageLocation(location);

    setTitle(title);
    _delegate = delegate;
  }

  public T getDelegate() {
    return _delegate;
  }

  public boolean getPreserveAspectRatio() {
    return true;
  }
}
