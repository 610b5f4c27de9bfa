/*
 * Checks that BufferedImageProxy, given the ImageProxyContainer from the injector, loads an image
 * from a file or a URL. It caches each scaled request as a JPEG in the container's cache directory
 * under the configuration directory and serves later requests for that size from the file. It also
 * checks that notifyListeners reaches the container's listeners in call order. A second test
 * checks that work requested on the Swing event thread runs on another thread.
 */
package net.jalmetor.imaging;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BufferedImageProxyTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void thumbnailsCachedUnderTheCacheDirectory() throws Exception {
    System.setProperty("app.name", "proxyapp");
    System.setProperty("user.home", tmp.getRoot().getPath());
    ImageProxyContainer container = DependencyInjector.getInstance(ImageProxyContainer.class);
    assertEquals(new Directory(tmp.getRoot() + "/proxyapp/cache/document-thumbnails"), container.getCacheDirectory());

    java.io.File png = tmp.newFile("photo.png");
    ImageIO.write(ImageUtilsTest.pattern(40, 30), "png", png);
    BufferedImageProxy<String> proxy = new BufferedImageProxy<String>(new File(png), "u1", "Photo", "d");
    proxy.setImageImageProxyContainer(container);
    // assertEquals here relies on Size.equals matching an image of equal width and height.
    assertEquals(new Size(40, 30), proxy.getImage());
    assertEquals(new Size(40, 30), proxy.getImageSize());
    assertEquals(png.getCanonicalPath(), proxy.getQualifiedName());

    // Fitting 40x30 into 20x20 keeps the ratio: the width limit halves both sides, giving 20x15.
    assertEquals(new Size(20, 15), proxy.getImage(new Size(20, 20)));
    // The cache file is named from the id, NONE for no rotation and the requested 20x20, not the
    // 20x15 result.
    File thumbnail = new File(container.getCacheDirectory(), "u1-NONE-" + new Size(20, 20) + ".jpeg");
    assertEquals(1, container.getCacheDirectory().files().size());
    assertEquals(new Size(20, 15), new Size(ImageIO.read(thumbnail.asFile())));
    // the second call reads the file back instead of scaling again
    ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "jpeg", thumbnail.asFile());
    assertEquals(new Size(7, 5), proxy.getImage(new Size(20, 20)));
    // The rotated request turns the cached 7x5 image a quarter turn without writing a second file.
    assertEquals(new Size(5, 7), proxy.getImage(new Size(20, 20), Rotation.NINETY));
    assertEquals(1, container.getCacheDirectory().files().size());

    BufferedImageProxy<String> byUrl = new BufferedImageProxy<String>(png.toURI().toURL(), "u2", "Url", "d");
    byUrl.setImageImageProxyContainer(container);
    assertEquals(new Size(40, 30), byUrl.getImage());
    // For a URL source the qualified name is the id, not a path.
    assertEquals("u2", byUrl.getQualifiedName());

    final List<ImageProxy<String>> heard = new ArrayList<ImageProxy<String>>();
    container.getEventManager().addListener(new ImageProxyListener<String>() {
      public void imageChanged(ImageProxy<String> imageProxy) {
        heard.add(imageProxy);
      }
    });
    proxy.notifyListeners();
    byUrl.notifyListeners();
    assertEquals(List.of(proxy, byUrl), heard);
  }

  @Test
  public void workAskedForOnTheEventThreadRunsOffIt() throws Exception {
    final BufferedImageProxy<String> proxy = new BufferedImageProxy<String>(new File(tmp.newFile("a.png")), "u3", "A", "d");
    final CountDownLatch ran = new CountDownLatch(1);
    final AtomicBoolean onEventThread = new AtomicBoolean(true);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // invokeAndWait puts this call on the event thread, and the task records whether it ran
        // there.
        proxy.executeOffTheEDT(new Runnable() {
          public void run() {
            onEventThread.set(SwingUtilities.isEventDispatchThread());
            ran.countDown();
          }
        });
      }
    });
    assertTrue("never ran", ran.await(30, TimeUnit.SECONDS));
    assertFalse(onEventThread.get());
  }
}
