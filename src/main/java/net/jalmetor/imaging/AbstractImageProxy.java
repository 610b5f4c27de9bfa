/*
 * Base for image proxies that load a full-size image lazily from a file or a URL, optionally cache
 * it, and serve scaled and rotated versions. getImage loads through loadImage and keeps the result
 * strongly or through a weak reference; getImage(size, rotation) scales from that full image,
 * writes the result to the container's cache directory and reads the file back on later calls.
 * Subclasses supply the delegate and the aspect-ratio rule and may wrap the read and write
 * streams. The container must be set before sized images are requested or listeners notified.
 */
package net.jalmetor.imaging;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import net.jalmetor.guice.ImmutableValue;
import net.jalmetor.guice.ReadableValue;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.File;

public abstract class AbstractImageProxy<T> implements ImageProxy<T> {
  private static final Logger logger = LoggerHelper.getLogger();

  private URL _imageLocationAsURL;
  private File _imageLocationAsFile;

  private Size _imageSize;

  private String _title;
  private String _caption;

  private String _uuid;
  private String _qualifiedName;

  /**
   * When true a cached full-size image is held strongly; when false it is held only weakly, so the
   * garbage collector may reclaim it and the next getImage reloads it.
   */
  private boolean _keepImageInMemory = false;

  // cache the full size image?
  private boolean _cacheFullSizeImage = true;

  private Rotation _rotation = Rotation.NONE;

  private ReadableValue<BufferedImage> _image;

  ImageProxyContainer _imageProxyContainer;

  public void setImageLocation(URL url) {
    _imageLocationAsURL = url;
  }

  public void setImageLocation(File file) {
    _imageLocationAsFile = file;
  }

  protected void setImageSize(Size size) {
    _imageSize = size;
  }

  public Size getImageSize() {
    // The first call loads the full image just to measure it; setImageSize lets a subclass supply
    // the size and skip that load.
    if (_imageSize == null) _imageSize = new Size(getImage());

    return _imageSize;
  }

  public File getImageLocationAsFile() {
    return _imageLocationAsFile;
  }

  public BufferedImage loadImage() {
    try {

      File file = getImageLocationAsFile();
      // The file location wins whenever it is set; the URL is used only when no file is set.
      if (file != null) {
        logger.trace("loading image {}", file.getCanonicalPath());
        return loadImage(file);
      } else {
        logger.trace("loading image {}", _imageLocationAsURL);
        return loadImage(_imageLocationAsURL);
      }

    } catch (Exception e) {
      // Any failure, including an IO error from either loader, is logged and rethrown unchecked.
      logger.error(e);
      throw new RuntimeException(e);
    }
  }

  /** returns the full size image */
  public BufferedImage getImage() {
    BufferedImage f = null;

    if (_image != null) f = _image.get();

    // Null here covers never loaded, caching turned off, and a weak reference already collected;
    // all three lead to a fresh load.
    if (f == null) {
      f = loadImage();

      if (f == null) {
        loadImage();
        throw new RuntimeException(
            "unable to load image loadImage() returned null for " + getUuid());
      }

      // With caching off, every call reloads from the location.
      if (_cacheFullSizeImage) {

        if (_keepImageInMemory) {
          _image = new ImmutableValue<BufferedImage>(f);
        } else {
          final WeakReference<BufferedImage> gcableReference = new WeakReference<BufferedImage>(f);
          _image =
              new ReadableValue<BufferedImage>() {
                public BufferedImage get() {
                  return gcableReference.get();
                }
              };
        }
      }
    }

    return f;
  }

  // the size of the bounding rectangle
  public BufferedImage getImage(Size size) {
    return getImage(size, Rotation.NONE);
  }

  public BufferedImage getImage(Size size, Rotation rotation) {
    logger.trace("getting image {} size {} rotation {}", getUuid(), size, rotation);

    BufferedImage uncroppedUnrotatedImage;

    if (size == null) {
      uncroppedUnrotatedImage = getImage();
    } else {
      File cachedFile = getCachedFile(size);
      // If writing the thumbnail fails, writeThumbnail only logs a warning and the scaled image is
      // still returned, so the next call scales again.
      if (!cachedFile.exists()) {
        logger.trace("scaling original image thumbnail doesn't exist");

        uncroppedUnrotatedImage =
            ImageUtils.createScaledImage(
                getImage(), size, true, false, getPreserveAspectRatio());

        writeThumbnail(size, cachedFile, uncroppedUnrotatedImage);
      } else {
        logger.trace("loading thumbnail");
        uncroppedUnrotatedImage = loadImage(cachedFile);
      }
    }

    BufferedImage result = uncroppedUnrotatedImage;
    // The rotation argument is applied after scaling and is never cached, while the cached file
    // name uses getRotation() instead.
    if (rotation != null && rotation != Rotation.NONE) {
      logger.trace("rotating image");
      result = ImageUtils.createRotatedImage(uncroppedUnrotatedImage, rotation);
    }

    logger.trace("completed getting image {} size {} rotation {}", getUuid(), size, rotation);
    return result;
  }

  /**
   * Hook for subclasses to filter the raw input stream; the default returns it unchanged.
   */
  protected InputStream wrapInputStream(InputStream is) {
    return is;
  }

  protected BufferedImage loadImage(File file) {
    InputStream is = null;
    try {
      is = file.createInputStream();
      // ImageIO.read returns null when no registered reader can decode the data, which getImage
      // turns into an exception.
      return ImageIO.read(wrapInputStream(is));
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      try {
        // Close errors are swallowed so a read error, not a close error, is what reaches the
        // caller.
        if (is != null) is.close();
      } catch (Exception e) {
      }
    }
  }

  protected BufferedImage loadImage(URL imageLocationAsURL) {
    InputStream inputStream = null;

    try {
      inputStream = imageLocationAsURL.openStream();
      return ImageIO.read(wrapInputStream(inputStream));
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      try {
        if (inputStream != null) inputStream.close();
      } catch (Exception e) {
      }
    }
  }

  protected OutputStream wrapOutputStream(OutputStream os) {
    return os;
  }

  protected void saveImage(BufferedImage image, File file) throws Exception {
    OutputStream os = null;
    try {
      // Parent directories are created first so the first thumbnail in a fresh cache directory can
      // be written.
      file.getParent().makeDirectories();

      os = wrapOutputStream(file.createOutputStream());

      // The format name picks the encoder while getFileExtension only names the file; both default
      // to jpeg.
      ImageIO.write(image, getImageIoFormatName(), os);
    } finally {
      try {
        if (os != null) os.close();
      } catch (Exception e) {
      }
    }
  }

  protected void writeThumbnail(Size size, File file, BufferedImage thumbnail) {
    try {
      saveImage(thumbnail, file);
    } catch (Exception e) {
      logger.warn("error creating thumbnail {} for {}", size, getQualifiedName(), e);
    }
  }

  protected String getFileExtension() {
    return "jpeg";
  }

  protected String getImageIoFormatName() {
    return "jpeg";
  }

  protected File getCachedFile(Size size) {
    File file =
        new File(
            getImageProxyContainer().getCacheDirectory(),
            getUuid() + "-" + getRotation() + "-" + size + "." + getFileExtension());
    return file;
  }

  public String getUuid() {
    return _uuid;
  }

  public void setUuid(String uuid) {
    _uuid = uuid;
  }

  public String getQualifiedName() {
    // Falls back to the uuid and stores it, so a later uuid change does not alter an already-read
    // qualified name.
    if (_qualifiedName == null) _qualifiedName = getUuid();
    return _qualifiedName;
  }

  public void setQualifiedName(String qualifiedName) {
    _qualifiedName = qualifiedName;
  }

  public String getFrameTitle() {
    // Unlike the caption, the title fallback to the uuid is recomputed on each call and not
    // stored.
    if (_title == null) return getUuid();
    return _title;
  }

  public void setTitle(String title) {
    this._title = title;
  }

  public String getThumbnailCaption() {
    // The caption is fixed from the frame title on first read.
    if (_caption == null) setCaption(getFrameTitle());
    return _caption;
  }

  public void setCaption(String string) {
    _caption = string;
  }

  public Rotation getRotation() {
    return _rotation;
  }

  public void setRotation(Rotation rotation) {
    this._rotation = rotation;
  }

  public void setKeepImageInMemory(boolean keepImageInMemory) {
    _keepImageInMemory = keepImageInMemory;
  }

  public abstract T getDelegate();

  public abstract boolean getPreserveAspectRatio();

  public void setCacheFullSizeImage(boolean cacheFullSizeImage) {
    _cacheFullSizeImage = cacheFullSizeImage;
  }

  public ImageProxyContainer getImageProxyContainer() {
    return _imageProxyContainer;
  }

  public void setImageImageProxyContainer(ImageProxyContainer imageProxyContainer) {
    _imageProxyContainer = imageProxyContainer;
  }

  public void notifyListeners() {
    // Requires a container; listeners are reached through its event manager.
    getImageProxyContainer().fireImageChanged(this);
  }

  protected void executeOffTheEDT(Runnable runnable) {
    // On the event dispatch thread the runnable runs on a new background thread instead.
    if (!SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      new Thread(runnable).start();
    }
  }
}
