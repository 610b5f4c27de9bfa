/*
 * Lays out a container's children as one vertical column, each placed at x 0 with the fixed width
 * _width and its own height, separated and preceded by a 3 pixel gap. The no-argument constructor
 * leaves the width at 0 until setMaximumWidth is called.
 */
package net.jalmetor.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class VerticalLayout implements LayoutManager {
	private int _width;

	private int _gap = 3;

	public VerticalLayout(int width) {
		_width = width;
	}

	public VerticalLayout() {
	}

	public int getMaximumWidth() {
		return _width;
	}

	public void setMaximumWidth(int maximumWidth) {
		this._width = maximumWidth;
	}

	public void addLayoutComponent(String name, Component component) {
		;
	}

	public void layoutContainer(Container container) {
		// Two children 20 and 30 pixels tall are placed at y 3 and y 26.
		int top = _gap;

		for (int i = 0; i < container.getComponentCount(); i++) {
			Component component = container.getComponent(i);
			Dimension size = component.getPreferredSize();

			component.setBounds(0, top, _width, size.height);
			top += size.height + _gap;
		}
	}

	/**
	 * Uses minimum heights rather than preferred ones, and like the other size method it also sets
	 * each child's bounds while summing.
	 */
	public Dimension minimumLayoutSize(Container container) {
		int top = _gap;

		for (int i = 0; i < container.getComponentCount(); i++) {
			Component component = container.getComponent(i);
			Dimension size = component.getMinimumSize();

			component.setBounds(0, top, _width, size.height);
			top += size.height + _gap;
		}

		// The height is every child's height plus one gap before each child and one after the
		// last, e.g. 3 + 20 + 3 + 30 + 3 = 59.
		return new Dimension(_width, top);
	}

	public Dimension preferredLayoutSize(Container container) {
		int top = _gap;

		for (int i = 0; i < container.getComponentCount(); i++) {
			Component component = container.getComponent(i);
			Dimension size = component.getPreferredSize();

			component.setBounds(0, top, _width, size.height);
			top += size.height + _gap;
		}

		return new Dimension(_width, top);
	}

	public void removeLayoutComponent(Component component) {
		;
	}
}
