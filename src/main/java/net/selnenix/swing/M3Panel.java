/*
 * JPanel whose layout is an M3Layout built from its constructor arguments, exposing that layout's
 * constraint getters and setters on the panel itself; the no-argument form uses zero insets.
 */
package net.selnenix.swing;

import javax.swing.JPanel;

public class M3Panel extends JPanel
{
  private static final long serialVersionUID = 3650813223505800880L;

  public void setColumnConstraints(String columnConstraint)
  {
    // Setting any constraint string replaces that whole set and relays out the panel.
    getLayout().setColumnConstraints(columnConstraint);
  }

  public void setLayoutConstraints(String layoutConstraint)
  {
    getLayout().setLayoutConstraints(layoutConstraint);
  }

  public void setRowConstraints(String rowConstraint)
  {
    getLayout().setRowConstraints(rowConstraint);
  }

  public String getRowConstraints()
  {
    return getLayout().getRowConstraints();
  }

  public String getLayoutConstraints()
  {
    return getLayout().getLayoutConstraints();
  }

  public String getColumnConstraints()
  {
    return getLayout().getColumnConstraints();
  }

  public M3Panel()
  {
    super(new M3Layout("insets 0"));
  }

  public M3Panel(String layoutConstraint)
  {
    super(new M3Layout(layoutConstraint));
  }

  public M3Panel(String layoutConstraint, String columnConstraint)
  {
    super(new M3Layout(layoutConstraint, columnConstraint));
  }

  public M3Panel(String layoutConstraint, String columnConstraint, String rowConstraint)
  {
    super(new M3Layout(layoutConstraint, columnConstraint, rowConstraint));
  }

  @Override
  public M3Layout getLayout()
  {
    // The cast holds only while the layout is still the M3Layout set in the constructor; after
    // setLayout with another manager it throws ClassCastException.
    return (M3Layout) super.getLayout();
  }
}
