/*
 * Checks that the antialiasing panels paint their children with antialiasing on by default, pass
 * the caller's hint through once it is turned off, and leave the caller's Graphics as they found
 * it. It also checks that CurvedBorder paints two one-pixel outlines without changing the Graphics
 * it is given.
 */
package net.jalmetor.swing;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.Test;

public class PaintingTest {
  /** records the antialiasing hint it is painted with */
  static class Probe extends JComponent {
    List<Object> hints = new ArrayList<Object>();

    protected void paintComponent(Graphics g) {
      hints.add(((Graphics2D) g).getRenderingHint(RenderingHints.KEY_ANTIALIASING));
    }
  }

  private Graphics2D graphics() {
    Graphics2D g = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB).createGraphics();
    // Starting with antialiasing off means any ON a probe records was set by the panel.
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    return g;
  }

  @Test
  public void panelsPaintChildrenAntialiased() {
    Probe inPanel = new Probe();
    AAPanel panel = new AAPanel(inPanel);
    panel.setSize(50, 50);
    panel.doLayout();
    // AAPanel lays its single child over its whole area.
    assertEquals(panel.getSize(), inPanel.getSize());
    Probe inPane = new Probe();
    AALayeredPane pane = new AALayeredPane();
    pane.add(inPane);
    pane.setSize(50, 50);
    // The layered pane gets no layout here, so the probe's bounds are set by hand to give it an
    // area to paint.
    inPane.setBounds(0, 0, 50, 50);

    for (JComponent c : new JComponent[] {panel, pane}) {
      Graphics2D g = graphics();
      c.paint(g);
      // The hint set in graphics() must still be OFF after painting, so any change the panels make
      // stays out of the caller's Graphics.
      assertEquals(RenderingHints.VALUE_ANTIALIAS_OFF, g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
    }
    panel.setAntiAliasing(false);
    pane.setAntiAliasing(false);
    panel.paint(graphics());
    pane.paint(graphics());
    // Each probe is painted twice: first with ON from the panel, then, after
    // setAntiAliasing(false), with the caller's OFF unchanged.
    assertEquals(List.of(RenderingHints.VALUE_ANTIALIAS_ON, RenderingHints.VALUE_ANTIALIAS_OFF), inPanel.hints);
    assertEquals(List.of(RenderingHints.VALUE_ANTIALIAS_ON, RenderingHints.VALUE_ANTIALIAS_OFF), inPane.hints);
  }

  @Test
  public void curvedBorderDrawsNestedOutlines() {
    BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.BLUE);
    Object hint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    CurvedBorder border = new CurvedBorder(Color.RED, 2);
    JPanel panel = new JPanel();
    border.paintBorder(panel, g, 0, 0, 20, 20);
    assertEquals(Color.BLUE, g.getColor());
    assertEquals(hint, g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
    // Rows and columns 0, 1, 18 and 19 are red along the middle lines, which gives two nested
    // one-pixel outlines for thickness 2, while pixel 2 and the centre stay transparent.
    for (int i : new int[] {0, 1, 18, 19}) {
      assertEquals(Color.RED.getRGB(), image.getRGB(10, i));
      assertEquals(Color.RED.getRGB(), image.getRGB(i, 10));
    }
    assertEquals(0, image.getRGB(10, 2));
    assertEquals(0, image.getRGB(10, 10));
    // Both overloads report the thickness on every side.
    assertEquals(new Insets(2, 2, 2, 2), border.getBorderInsets(panel));
    assertEquals(new Insets(2, 2, 2, 2), border.getBorderInsets(panel, new Insets(0, 0, 0, 0)));
  }
}
