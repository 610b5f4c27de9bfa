package net.jalmetor.swing;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A JPanel with an antialiasing option (on by default) that sets rendering
 * hints before rending and returns rendering hints to their previous state
 * afterwards, ensuring that only this component is affected.
 */

public class AAPanel extends JPanel {
    private static final long serialVersionUID = 6079630422406722973L;
    private boolean _antiAliasing = true;

    public AAPanel() {
    }
    
    public AAPanel(LayoutManager manager) {
        setLayout(manager);
    }

    /**
     * Added without a constraint, the wrapped component goes to the BorderLayout center and fills
     * the whole panel.
     */
    public AAPanel(final JComponent panel) {
        setLayout(new BorderLayout());
        add(panel);
    }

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
     * Lets the anonymous Runnable reach JPanel.paint, since a plain super call inside the Runnable
     * would refer to the Runnable's own superclass.
     */
    private void superPaint(Graphics pg) {
        super.paint(pg);
    }

    /**
     * Returns a boxed copy of a primitive field, so the result is never null.
     */
    public Boolean getAntiAliasing() {
        return _antiAliasing;
    }

    /**
     * Turn antialiasing on or off (defaults to on)
     */

    public void setAntiAliasing(boolean antiAliasing) {
        _antiAliasing = antiAliasing;
    }

}
