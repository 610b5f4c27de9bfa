/*
 * Shared singleton holding the thumbnail cache directory and the listeners told when an image
 * proxy changes.
 */
package net.jalmetor.imaging;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.jalmetor.guice.bootstrap.CacheDirectory;
import net.jalmetor.lang.Visitor;
import net.jalmetor.newfile.Directory;
import net.jalmetor.swing.EventManager;

@Singleton
public class ImageProxyContainer {
  Directory _cacheDirectory;

  EventManager<ImageProxyListener> _eventManager = EventManager.create();

  /**
   * This constructor leaves the cache directory null until setCacheDirectory is called, and
   * getCachedFile needs it set.
   */
  public ImageProxyContainer() {}

  @Inject
  public ImageProxyContainer(CacheDirectory rootCacheDirectory) {
    // Under injection, thumbnails go to a document-thumbnails subdirectory of the cache root.
    _cacheDirectory = new Directory(rootCacheDirectory.get(), "document-thumbnails");
  }

  public Directory getCacheDirectory() {
    return _cacheDirectory;
  }

  public void setCacheDirectory(Directory directory) {
    _cacheDirectory = directory;
  }

  public EventManager<ImageProxyListener> getEventManager() {
    return _eventManager;
  }

  public void fireImageChanged(final ImageProxy<?> imageProxy) {
    // Every registered listener receives the same proxy through safeDispatch.
    _eventManager.safeDispatch(
        new Visitor<ImageProxyListener>() {
          public void visit(ImageProxyListener imageProxyListener) {
            imageProxyListener.imageChanged(imageProxy);
          }
        });
  }

  public void fullSizeViewEvent(ImageProxy<?> sip) {}
}
