/*
 * Arranges a container's children in a grid of equal cells, each cell as large as the largest
 * preferred width and height among the children. The column count is the maximum width divided by
 * the cell width, at least 1, and children fill rows left to right. Leftover container width is
 * spread as equal gaps between and around the columns, and each child gets its own preferred size.
 */
package net.jalmetor.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class FixedGridLayout implements LayoutManager {
    private final Logger logger = LoggerHelper.getLogger();

    /**
     * Defaults to 0, which yields a single column.
     */
    private int _width;

    public int getMaximumWidth() {
        return _width;
    }

    public void setMaximumWidth(int width) {
        this._width = width;
    }

    public void addLayoutComponent(String name, Component component) {
    }

    public void layoutContainer(Container container) {
        Dimension cellSize = getCellSize(container);

        // No children, or children with zero preferred width or height, leave the layout
        // untouched.
        if (cellSize.width == 0 || cellSize.height == 0) {
            return;
        }

        int cols = _width / cellSize.width;
        if (cols == 0)
            cols = 1;
        // For example, container width 400, maximum width 300 and cell width 90 give 3 columns and
        // hgap (400 - 270) / 4 = 32, placing columns at x = 32, 154 and 276.
        int hgap = (container.getWidth() - (cols * cellSize.width)) / (cols + 1);

        int cd = container.getComponentCount();
        for (int i = 0; i < cd; i++) {
            int col = i % cols;
            int row = i / cols;
            int x = (col * (cellSize.width + hgap)) + hgap;
            // Rows are stacked with no vertical gap.
            int y = row * cellSize.height;
            Component component = container.getComponent(i);
            component.setLocation(x, y);
            component.setSize(component.getPreferredSize());
        }
    }

    public Dimension minimumLayoutSize(Container container) {
        return preferredLayoutSize(container);
    }

    public Dimension preferredLayoutSize(Container container) {
        Dimension cellSize = getCellSize(container);
        Dimension size = new Dimension();

        if (cellSize.width == 0 || cellSize.height == 0)
            return size;
        int cols = _width / cellSize.width;
        if (cols == 0)
            cols = 1;
        // Ceiling division: 7 children in 3 columns give (6 / 3) + 1 = 3 rows.
        int rows = ((container.getComponentCount() - 1) / cols) + 1;
        // Gaps are not included, so the preferred width is just the columns times the cell width.
        size.width = cols * cellSize.width;
        size.height = rows * cellSize.height;

        return size;
    }

    public void removeLayoutComponent(Component component) {
    }

    Dimension getCellSize(Container container) {
        Dimension answer = new Dimension();
        int cd = container.getComponentCount();

        for (int i = 0; i < cd; i++) {
            Dimension componentSize = container.getComponent(i)
                    .getPreferredSize();
            if (componentSize.width > answer.width)
                answer.width = componentSize.width;
            if (componentSize.height > answer.height)
                answer.height = componentSize.height;
        }
        return answer;
    }
}
