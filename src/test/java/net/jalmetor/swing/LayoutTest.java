/*
 * Checks two layout managers through a JPanel's preferred size and the bounds each child gets from
 * doLayout, with plain panels of fixed preferred size as children.
 */
package net.jalmetor.swing;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.Test;

public class LayoutTest {
  private JComponent box(int w, int h) {
    JPanel p = new JPanel();
    p.setPreferredSize(new Dimension(w, h));
    return p;
  }

  @Test
  public void fixedGrid() {
    FixedGridLayout layout = new FixedGridLayout();
    layout.setMaximumWidth(250);
    JPanel panel = new JPanel(layout);
    assertEquals(new Dimension(0, 0), panel.getPreferredSize());
    for (int i = 0; i < 7; i++) {
      panel.add(box(i == 0 ? 60 : 80, i == 0 ? 30 : 20));
    }
    // Every cell takes the largest child size, 80 by 30, so three 80-wide columns fit the 250
    // limit and the seven children need three rows: 3 × 80 = 240 wide, 3 × 30 = 90 high.
    assertEquals(new Dimension(240, 90), panel.getPreferredSize());
    panel.setSize(300, 90);
    panel.doLayout();
    // The 60 spare pixels (300 − 240) become four 15-pixel gaps, putting columns at x 15, 110 and
    // 205, while each child keeps its own preferred size at its cell's top left.
    assertEquals(new Rectangle(15, 0, 60, 30), panel.getComponent(0).getBounds());
    assertEquals(new Rectangle(110, 30, 80, 20), panel.getComponent(4).getBounds());
    assertEquals(new Rectangle(15, 60, 80, 20), panel.getComponent(6).getBounds());
  }

  @Test
  public void vertical() {
    JPanel panel = new JPanel(new VerticalLayout(100));
    panel.add(box(10, 20));
    panel.add(box(500, 30));
    // The width is the constructor's 100, even for the 500-wide box, and 59 = 20 + 30 + 9 fits a
    // 3-pixel gap before, between and after the boxes, matching y 26 = 3 + 20 + 3 below.
    assertEquals(new Dimension(100, 59), panel.getPreferredSize());
    panel.doLayout();
    assertEquals(new Rectangle(0, 26, 100, 30), panel.getComponent(1).getBounds());
  }
}
