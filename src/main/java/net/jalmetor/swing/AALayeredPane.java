package net.jalmetor.swing;

import java.awt.Graphics;

import javax.swing.JLayeredPane;

/**
 * A JLayeredPane with an antialiasing option (on by default) that sets
 * rendering hints before rending and returns rendering hints to their previous
 * state afterwards, ensuring that only this component is affected.
 */

public class AALayeredPane extends JLayeredPane {
    private static final long serialVersionUID = -8983007858533406647L;
    private boolean _antiAliasing = true;

    @Override
    public void paint(final Graphics g) {
        // When antialiasing is off, the superclass paints with whatever hints the incoming
        // Graphics already has.
        if (_antiAliasing)
            GuiHelper.doWithAntiAliasing(g, new Runnable() {
                public void run() {
                    superPaint(g);
                }
            });
        else
            superPaint(g);
    }

    /**
     * Lets the anonymous Runnable reach JLayeredPane.paint, since a plain super call written
     * inside the Runnable would refer to the Runnable's own superclass.
     */
    private void superPaint(Graphics pg) {
        super.paint(pg);
    }

    public boolean getAntiAliasing() {
        return _antiAliasing;
    }

    /**
     * Turn antialiasing on or off (defaults to on)
     */

    public void setAntiAliasing(boolean antiAliasing) {
        _antiAliasing = antiAliasing;
    }
}
