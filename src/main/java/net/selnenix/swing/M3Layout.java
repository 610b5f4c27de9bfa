/*
 * Layout manager that delegates all sizing and placement to MigLayout while keeping editable
 * copies of its layout, column and row constraints. Each set is held as an M3ConstraintSet whose
 * listener calls resetLayout, so any change pushes all three rebuilt strings into the delegate and
 * relays out the container. Component constraints are recorded as they are added so they can be
 * read or replaced later. The container is learned from the parent passed into the layout
 * callbacks.
 */
package net.selnenix.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.LinkedHashMap;
import java.util.Map;

import net.miginfocom.swing.MigLayout;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.swing.GuiHelper;

public class M3Layout implements LayoutManager2
{
  private static final Logger logger = LoggerHelper.getLogger();

  MigLayout _layoutDelegate;

  final M3ConstraintSet _layoutConstraint;
  final M3ConstraintSet _rowConstraint;
  final M3ConstraintSet _columnConstraint;
  /**
   * Set by setContainer from the layout callbacks; it stays null until the first callback arrives.
   */
  Container _container;
  /** the constraint of each component, kept so it can be read and changed later */
  Map<Component, Object[]> _componentToConstraintMappings = new LinkedHashMap<Component, Object[]>();

  public M3Layout()
  {
    this(null, null, null);
  }

  public M3Layout(String layoutConstraint)
  {
    this(layoutConstraint, null, null);
  }

  public M3Layout(String layoutConstraint, String columnConstraint, String rowConstraint)
  {
    // Shared by all three constraint sets, so changing any of them rebuilds every constraint
    // string in the delegate.
    BeanListener<M3ConstraintSet> listener = new BeanListener<M3ConstraintSet>() {
      @Override
      public void beanEvent(M3ConstraintSet bean)
      {
        resetLayout();
      }
    };
    _layoutConstraint = new M3ConstraintSet(layoutConstraint, listener);
    _columnConstraint = new M3ConstraintSet(columnConstraint, listener);
    _rowConstraint = new M3ConstraintSet(rowConstraint, listener);

    // The delegate starts from the raw strings; the parsed sets only reach it on the first
    // resetLayout.
    _layoutDelegate = new MigLayout(layoutConstraint, columnConstraint, rowConstraint);
  }

  public M3Layout(String layoutConstraint, String columnConstraint)
  {
    this(layoutConstraint, columnConstraint, null);
  }

  public void setContainer(Container container)
  {
    // Compared by reference: a different container replaces the stored one, and a warning is
    // logged when one was already stored.
    if (_container != container)
    {
      if (_container != null)
        logger.warn("multiple containers in layout manager {} and {}", _container, container);
      _container = container;
    }
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints)
  {
    // Wrapping the constraint in a one-element array lets setComponentConstraint swap the value in
    // place without re-inserting the key.
    _componentToConstraintMappings.put(comp, new Object[] { constraints });
    _layoutDelegate.addLayoutComponent(comp, constraints);
  }

  @Override
  public void addLayoutComponent(String name, Component comp)
  {
    // The name string is treated as that component's constraint.
    addLayoutComponent(comp, name);
  }

  @Override
  public float getLayoutAlignmentX(Container parent)
  {
    setContainer(parent);
    return _layoutDelegate.getLayoutAlignmentX(parent);
  }

  @Override
  public float getLayoutAlignmentY(Container parent)
  {
    setContainer(parent);
    return _layoutDelegate.getLayoutAlignmentY(parent);
  }

  @Override
  public void invalidateLayout(Container target)
  {
    setContainer(target);
    _layoutDelegate.invalidateLayout(target);
  }

  @Override
  public void layoutContainer(Container parent)
  {
    setContainer(parent);
    _layoutDelegate.layoutContainer(parent);
  }

  @Override
  public Dimension maximumLayoutSize(Container parent)
  {
    setContainer(parent);
    return _layoutDelegate.maximumLayoutSize(parent);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent)
  {
    setContainer(parent);
    return _layoutDelegate.minimumLayoutSize(parent);
  }

  @Override
  public Dimension preferredLayoutSize(Container parent)
  {
    setContainer(parent);
    return _layoutDelegate.preferredLayoutSize(parent);
  }

  @Override
  public void removeLayoutComponent(Component comp)
  {
    _layoutDelegate.removeLayoutComponent(comp);
  }

  public void resetLayout()
  {
    _layoutDelegate.setLayoutConstraints(_layoutConstraint.asString());
    _layoutDelegate.setColumnConstraints(_columnConstraint.asString());
    _layoutDelegate.setRowConstraints(_rowConstraint.asString());

    // Passes the stored container, which is null until a layout callback has set it.
    GuiHelper.doLayoutHack(_container);
  }

  public void setComponentConstraint(Component component, String constraint)
  {
    // The component must have been added first; for an unknown component get returns null and
    // indexing it throws NullPointerException.
    _componentToConstraintMappings.get(component)[0] = constraint;
    _layoutDelegate.setComponentConstraints(component, constraint);
    resetLayout();
  }

  public String getComponentConstraint(Component component)
  {
    Object[] c = _componentToConstraintMappings.get(component);
    // Returns null for components never added or whose constraint is not a String.
    if (c != null && c[0] instanceof String)
      return (String) c[0];
    return null;
  }

  public void setColumnConstraints(String columnConstraint)
  {
    // replaceConstraints discards the old set and fires the listener, which calls resetLayout.
    _columnConstraint.replaceConstraints(columnConstraint);
  }

  public void setLayoutConstraints(String layoutConstraint)
  {
    _layoutConstraint.replaceConstraints(layoutConstraint);
  }

  public void setRowConstraints(String rowConstraint)
  {
    _rowConstraint.replaceConstraints(rowConstraint);
  }

  public String getRowConstraints()
  {
    return _rowConstraint.asString();
  }

  public String getLayoutConstraints()
  {
    return _layoutConstraint.asString();
  }

  public String getColumnConstraints()
  {
    return _columnConstraint.asString();
  }
}
