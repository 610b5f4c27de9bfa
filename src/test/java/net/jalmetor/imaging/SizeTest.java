/*
 * Checks Size arithmetic, comparison and naming, then the stepping of the Rotation enum, each as
 * one chain of assertions on fresh values; the two methods share no state.
 */
package net.jalmetor.imaging;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.util.TreeSet;

import org.junit.Test;

public class SizeTest {
  @Test
  public void sizeArithmetic() {
    Size box = new Size(200, 200);
    Size photo = new Size(400, 300);
    // Fitting 400x300 into 200x200 takes the smaller factor, min(200/400, 200/300) = 0.5, giving
    // 200x150; with false the larger factor 0.667 gives 266.7, expected as 267x200.
    assertEquals(new Size(200, 150), box.createAspected(photo, true));
    assertEquals(new Size(267, 200), box.createAspected(photo, false));
    assertEquals(0.5, new Size(200, 150).calculateScale(photo), 0.0);
    // Half of 7 is 3.5: createScaled is expected to give 4 and scale to give 3.
    assertEquals(new Size(4, 4), new Size(7, 7).createScaled(0.5));
    assertEquals(new Size(3, 3), new Size(7, 7).scale(0.5));
    // The ratio is height over width: 300 / 400 = 0.75.
    assertEquals(0.75, photo.getAspectRatio(), 0.0);
    assertTrue(new Size(200, 150).isSameAspectRatio(photo));
    assertFalse(new Size(200, 160).isSameAspectRatio(photo));
    // The last argument is a pixel tolerance, and 201 is one pixel off the exact 200.
    assertTrue(new Size(201, 150).isSameAspectRatio(photo, 1));
    assertFalse(new Size(201, 150).isSameAspectRatio(photo, 0));
    new Size(201, 150).validateAspectRatio(photo);
    try {
      new Size(200, 160).validateAspectRatio(photo);
      fail("not the same aspect ratio");
    } catch (RuntimeException expected) {
    }
    assertTrue(new Size(101, 100).equalsWithinPixel(new Size(100, 100)));
    assertFalse(new Size(101, 101).equalsWithinPixel(new Size(100, 100)));
    assertTrue(photo.equals(new Dimension(400, 300)));
    assertEquals(new Size(300, 400), photo.rotate());
    assertEquals("400x300", photo.asFilename());
    // Ordering compares width first and looks at height only on a tie, so 11x1 sorts after 10x6.
    assertTrue(new Size(10, 5).compareTo(new Size(10, 6)) < 0);
    assertTrue(new Size(11, 1).compareTo(new Size(10, 6)) > 0);
    assertEquals(0, photo.compareTo(new Size(400, 300)));
    TreeSet<Size> sorted = new TreeSet<Size>();
    sorted.add(photo);
    sorted.add(box);
    // An equal Size counts as a duplicate in the TreeSet, which leaves two entries with the
    // 200-wide box first.
    sorted.add(new Size(400, 300));
    assertEquals(box, sorted.first());
    assertEquals(2, sorted.size());
  }

  @Test
  public void rotationSteps() {
    // Clockwise steps wrap from TWO_SEVENTY back to NONE, and counter-clockwise steps wrap from
    // NONE to TWO_SEVENTY.
    assertEquals(Rotation.NINETY, Rotation.NONE.rotateClockwise());
    assertEquals(Rotation.NONE, Rotation.TWO_SEVENTY.rotateClockwise());
    assertEquals(Rotation.TWO_SEVENTY, Rotation.NONE.rotateCounterClockwise());
    assertEquals(Rotation.NINETY, Rotation.ONE_EIGHTY.rotateCounterClockwise());
    assertEquals("-180", Rotation.ONE_EIGHTY.getSuffix());
    assertEquals(Math.PI / 2, Rotation.NINETY.getRadians(), 0.0);
  }
}
