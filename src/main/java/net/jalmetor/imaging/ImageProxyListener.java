/*
 * Callback told when an image proxy's image changes.
 */
package net.jalmetor.imaging;

public interface ImageProxyListener<T> {
  public void imageChanged(ImageProxy<T> imageProxy);
}
