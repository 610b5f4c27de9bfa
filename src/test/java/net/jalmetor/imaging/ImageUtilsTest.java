/*
 * Checks ImageUtils across its features. Loading can give a cached or a fresh result, and a bad
 * file gives null or an exception. It saves PNG and JPEG to paths and streams, scales by one side
 * or to fit, and makes transparent and device-compatible copies. It also covers inch to pixel
 * conversion, showing a frame, cropping, quarter-turn rotation, and the horizontal bounds of
 * visible pixels.
 */
package net.jalmetor.imaging;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import net.jalmetor.newfile.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageUtilsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** every pixel opaque and of its own colour */
  static BufferedImage pattern(int w, int h) {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        img.setRGB(x, y, 0xff000000 | (x * 40) << 16 | (y * 40) << 8 | 0x80);
      }
    }
    return img;
  }

  @Test
  public void loadSaveScaleAndCopies() throws Exception {
    String png = tmp.getRoot() + "/new/a.png";
    ImageUtils.saveImageAsPng(pattern(40, 30), png);
    BufferedImage loaded = ImageUtils.loadImage(new File(png), true);
    assertEquals(pattern(40, 30).getRGB(39, 29), loaded.getRGB(39, 29));
    // Asking again with the extra flag returns the very same object, while loading by path string
    // makes a new one.
    assertSame(loaded, ImageUtils.loadImage(new File(png), true, true));
    assertNotSame(loaded, ImageUtils.loadImage(png));
    File notImage = new File(tmp.getRoot() + "/b.txt");
    notImage.write("text");
    // This form with false returns null for a non-image, while the one-argument form throws.
    assertNull(ImageUtils.loadImage(notImage, false));
    try {
      ImageUtils.loadImage(notImage);
      fail("not an image");
    } catch (RuntimeException expected) {
    }

    String jpeg = tmp.getRoot() + "/a.jpg";
    ImageUtils.saveImageAsJpeg(loaded, jpeg);
    assertEquals(new Size(40, 30), new Size(ImageIO.read(new java.io.File(jpeg))));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The 180-degree copy is of the JPEG type that the stream form accepts; the loaded image is
    // not, and is rejected below.
    BufferedImage bgr = ImageUtils.createRotatedImage(loaded, Rotation.ONE_EIGHTY);
    ImageUtils.saveImageAsJpeg(bgr, bytes, 0.5f);
    assertEquals(new Size(40, 30), new Size(ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()))));
    try {
      ImageUtils.saveImageAsJpeg(loaded, new ByteArrayOutputStream(), 0.5f);
      fail("the stream variant takes only " + ImageUtils.BI_JPEG_TYPE);
    } catch (RuntimeException expected) {
    }

    // A zero side follows the ratio: width 20 gives height 30*20/40 = 15, and height 15 gives
    // width 20.
    assertEquals(new Size(20, 15), ImageUtils.scaleImage(loaded, 20, 0, false));
    assertEquals(new Size(20, 15), ImageUtils.scaleImage(loaded, 0, 15, false));
    // With both sides given the result is exactly 8x9, while createScaledImage fits 40x30 inside
    // 20x20 as 20x15.
    assertEquals(new Size(8, 9), ImageUtils.scaleImage(loaded, new Size(8, 9), false));
    BufferedImage fitted = ImageUtils.createScaledImage(loaded, new Size(20, 20), false, false, true);
    assertEquals(new Size(20, 15), fitted);
    assertEquals(Transparency.OPAQUE, fitted.getTransparency());
    assertEquals(Transparency.BITMASK, ImageUtils.createTransparentImage(new Size(3, 2)).getTransparency());
    BufferedImage device = ImageUtils.toDeviceCompatibleBufferedImage(loaded);
    assertEquals(new Size(40, 30), device);
    assertEquals(loaded.getRGB(5, 6), device.getRGB(5, 6));
    // 450 pixels for 1.5 inches means 300 pixels per inch.
    assertEquals(450, ImageUtils.inchesToPixels(1.5));

    ImageUtils.createImageFrame(loaded, false);
    Frame frame = Frame.getFrames()[0];
    assertTrue(frame.isShowing());
    frame.dispose();
  }

  @Test
  public void cropRotateBoundsAndJpegWithAlpha() throws Exception {
    BufferedImage src = pattern(5, 3);
    BufferedImage crop = ImageUtils.cropImage(src, new Rectangle(1, 1, 3, 2));
    for (int x = 0; x < 3; x++) {
      for (int y = 0; y < 2; y++) {
        assertEquals(src.getRGB(x + 1, y + 1), crop.getRGB(x, y));
      }
    }

    // true turns clockwise, so source (x, y) lands at (2 - y, x) in the 3x5 result; the
    // one-argument form turns the other way, to (y, 4 - x).
    BufferedImage r90 = ImageUtils.createRotatedImage(src, true);
    BufferedImage r180 = ImageUtils.createRotatedImage(src, Rotation.ONE_EIGHTY);
    BufferedImage r270 = ImageUtils.createRotatedImage(src);
    assertEquals(new Size(3, 5), r90);
    for (int x = 0; x < 5; x++) {
      for (int y = 0; y < 3; y++) {
        assertEquals(src.getRGB(x, y), r90.getRGB(2 - y, x));
        assertEquals(src.getRGB(x, y), r180.getRGB(4 - x, 2 - y));
        assertEquals(src.getRGB(x, y), r270.getRGB(y, 4 - x));
      }
    }
    assertSame(src, ImageUtils.createRotatedImage(src, Rotation.NONE));

    BufferedImage clear = new BufferedImage(10, 2, BufferedImage.TYPE_INT_ARGB);
    // With no visible pixel the width is 0 and x stays inside the image.
    Rectangle empty = ImageUtils.getHorizontalImageBounds(clear);
    assertEquals(0, empty.width);
    assertTrue(empty.x + empty.width <= 10);
    // Any nonzero alpha counts, even 0x01. The bounds span the full height and run from the
    // leftmost to the rightmost such column, so columns 3 to 6 give width 4 and columns 3 to 9
    // give width 7.
    clear.setRGB(3, 1, 0x01000000);
    assertEquals(new Rectangle(3, 0, 1, 2), ImageUtils.getHorizontalImageBounds(clear));
    clear.setRGB(6, 0, 0xff000000);
    assertEquals(new Rectangle(3, 0, 4, 2), ImageUtils.getHorizontalImageBounds(clear));
    clear.setRGB(9, 0, 0xff000000);
    assertEquals(new Rectangle(3, 0, 7, 2), ImageUtils.getHorizontalImageBounds(clear));

    String jpeg = tmp.getRoot() + "/crop.jpg";
    ImageUtils.saveImageAsJpeg(crop, jpeg, 0.9f);
    BufferedImage read = ImageIO.read(new java.io.File(jpeg));
    assertEquals(new Size(3, 2), read);
  }
}
