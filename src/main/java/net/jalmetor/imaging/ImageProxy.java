package net.jalmetor.imaging;

import java.awt.image.BufferedImage;

public interface ImageProxy<T> {
  public boolean getPreserveAspectRatio();

  T getDelegate();

  public BufferedImage getImage();

  // returns the size of the image at full resolution
  public Size getImageSize();

  public ImageProxyContainer getImageProxyContainer();

  public Rotation getRotation();

  public void setRotation(Rotation rotation);

  /**
   * Size is the bounding rectangle the image must fit in.
   */
  public BufferedImage getImage(Size size);

  // the size of the bounding rectangle
  public BufferedImage getImage(Size size, Rotation rotation);

  /**
   * Used as the prefix of cached thumbnail file names.
   */
  public String getUuid();

  public String getQualifiedName();
}
