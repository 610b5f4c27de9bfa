/*
 * Paints a rounded line border in one color as a stack of nested outlines, one per unit of
 * thickness, and reports that thickness as the inset on every side. The Graphics color and
 * antialiasing hint are saved before drawing and restored afterwards, so later painting with the
 * same Graphics is unchanged.
 */
package net.jalmetor.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

// class for rounded line borders

public class CurvedBorder extends AbstractBorder {
    private static final long serialVersionUID = -7245967162051323641L;
    protected int thickness;
    protected Color lineColor;
    protected int arcSize;

    /**
     * Defaults to a thickness of 1 and an arc size of 3.
     */
    public CurvedBorder(Color color) {
        this(color, 1, 3);
    }

    public CurvedBorder(Color color, int thickness) {
        this(color, thickness, 3);
    }

    /**
     * radius is passed to drawRoundRect as both the arc width and the arc height.
     */
    public CurvedBorder(Color color, int thickness, int radius) {
        this.lineColor = color;
        this.thickness = thickness;
        this.arcSize = radius;
    }

    /**
     * The Graphics must be a Graphics2D, because it is cast to read and set the antialiasing hint.
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width,
            int height) {
        // save original
        Color origColor = g.getColor();
        // need to save h antialiasing, must do this as it is an object
        Object h_AA = ((Graphics2D) g)
                .getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        // turn antialiasing on
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(lineColor);
        for (int i = 0; i < thickness; i++) {
            // Each pass moves in one pixel per side; with thickness 3 and width 50, outlines start
            // at x, x+1 and x+2 with widths 49, 47 and 45, so the innermost stays inside the
            // 3-pixel inset.
            g.drawRoundRect(x + i, y + i, width - i - i - 1,
                    height - i - i - 1, arcSize, arcSize);
        }
        // restore original color and rendering hint
        g.setColor(origColor);
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                h_AA);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(thickness, thickness, thickness, thickness);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Fills and returns the caller's Insets instead of allocating a new one.
        insets.left = insets.right = insets.bottom = insets.top = thickness;
        return insets;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public int getThickness() {
        return thickness;
    }
}
