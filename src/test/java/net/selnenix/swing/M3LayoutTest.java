/*
 * Checks M3Panel and M3Layout as constraints are edited after the frame is packed. Positions are
 * re-checked right after each setter with no extra layout call, so each edit must lay the panel
 * out again. It also checks that M3ConstraintSet merges, replaces and clears entries, telling its
 * listener the new string each time.
 */
package net.selnenix.swing;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

public class M3LayoutTest {
  /**
   * Fixed 80-wide right-aligned columns alternate with columns that grow and fill.
   */
  private static final String COLUMNS = "[right, 80][grow, fill][right, 80][grow, fill]";

  /** the width of the column between b and d, which each fill their own growing column */
  private int thirdColumn(JLabel[] labels) {
    // This assumes b and d share a row.
    return labels[3].getX() - labels[1].getX() - labels[1].getWidth();
  }

  @Test
  public void constraintsEditedAndLayoutReset() {
    // With insets and gaps at 0, wrap 4 puts all four labels on one row.
    M3Panel panel = new M3Panel("insets 0, gap 0, wrap 4", COLUMNS, "[]10[]");
    JLabel[] labels = new JLabel[4];
    for (int i = 0; i < 4; i++) {
      panel.add(labels[i] = new JLabel("abcd".substring(i, i + 1)));
    }
    panel.setPreferredSize(new Dimension(400, 100));
    JFrame frame = new JFrame();
    frame.setContentPane(panel);
    frame.pack();
    // The first column is 80 wide with no inset, so b starts at 80 and the right-aligned a ends
    // there.
    assertEquals(80, labels[1].getX());
    assertEquals(80, labels[0].getX() + labels[0].getWidth());
    assertEquals(80, thirdColumn(labels));

    M3Layout layout = panel.getLayout();
    // Only the layout constraints change; the column and row strings are kept, and insets 7 moves
    // a down to 7 and b right to 87.
    panel.setLayoutConstraints("insets 7, gap 0, wrap 4");
    assertEquals("insets 7, gap 0, wrap 4", layout._layoutDelegate.getLayoutConstraints());
    assertEquals(COLUMNS, layout._layoutDelegate.getColumnConstraints());
    assertEquals("[]10[]", layout._layoutDelegate.getRowConstraints());
    assertEquals(COLUMNS, panel.getColumnConstraints());
    assertEquals(7, labels[0].getY());
    assertEquals(87, labels[1].getX());
    assertEquals(80, thirdColumn(labels));

    // Key and value are trimmed, and the insets entry is replaced in place, so the order stays.
    layout._layoutConstraint.updateConstraint(" insets ", " 3 ");
    assertEquals("insets 3, gap 0, wrap 4", panel.getLayoutConstraints());
    assertEquals(3, labels[0].getY());
    panel.setRowConstraints("[]");
    assertEquals("[]", layout._layoutDelegate.getRowConstraints());
    // c now fills two of the four cells in the row, so d wraps onto the next row.
    layout.setComponentConstraint(labels[2], "span 2");
    assertEquals("span 2", layout.getComponentConstraint(labels[2]));
    assertEquals("span 2", layout._layoutDelegate.getComponentConstraints(labels[2]));
    assertTrue(labels[3].getY() > labels[0].getY());
    panel.setColumnConstraints("[grow]");
    assertEquals("[grow]", panel.getColumnConstraints());
    frame.dispose();
  }

  @Test
  public void constraintSetParsesAndNotifies() {
    final List<String> events = new ArrayList<String>();
    M3ConstraintSet set = new M3ConstraintSet("gaptop 0, sgtop, cell 0 1", new BeanListener<M3ConstraintSet>() {
      public void beanEvent(M3ConstraintSet bean) {
        events.add(bean.asString());
      }
    });
    assertEquals("gaptop 0, sgtop, cell 0 1", set.asString());
    // gaptop is replaced in place, wrap is appended, and entries are rejoined with ", ".
    set.updateConstraints("gaptop 5,wrap");
    // The replace keyword drops every existing entry, and replaceConstraints(null) then empties
    // the set, giving "".
    set.updateConstraints("replace, insets 2");
    set.replaceConstraints(null);
    assertEquals(List.of("gaptop 5, sgtop, cell 0 1, wrap", "insets 2", ""), events);
  }
}
