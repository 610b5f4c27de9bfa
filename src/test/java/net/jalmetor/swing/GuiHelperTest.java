package net.jalmetor.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.jalmetor.lang.Visitor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Exercises GuiHelper's Swing utilities: walking a component tree up and down, including a
 * registered visitor manager that hides a container's children, and enabling descendants. It also
 * checks root and window lookups, placing windows on screen, Tab focus bindings, context-menu
 * detection, antialiasing hints and icon loading through the context class loader. Most components
 * are never shown; positionWindows shows a frame and waits for it to appear on screen.
 */
public class GuiHelperTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Registered below with a visitor manager that visits none of its children, which hides the
   * button inside it.
   */
  static class Sealed extends JPanel {
  }

  /**
   * Records every visited node in visiting order, so tests can compare exact sequences.
   */
  static class Collector<T> implements Visitor<T> {
    List<T> seen = new ArrayList<T>();

    public void visit(T node) {
      seen.add(node);
    }
  }

  @Test
  public void visitEnableAndLookUpTheTree() {
    JFrame frame = new JFrame();
    JPanel panel = new JPanel();
    JPanel inner = new JPanel();
    JButton button = new JButton("b");
    Sealed sealed = new Sealed();
    JButton hidden = new JButton("h");
    inner.add(button);
    panel.add(inner);
    panel.add(sealed);
    sealed.add(hidden);
    frame.setContentPane(panel);

    Collector<Container> ancestors = new Collector<Container>();
    GuiHelper.visitAncestors(button, ancestors);
    // Ancestors are visited nearest first: inner, then panel, and the frame comes last.
    assertEquals(List.of(inner, panel), ancestors.seen.subList(0, 2));
    assertSame(frame, ancestors.seen.get(ancestors.seen.size() - 1));

    Collector<JComponent> all = new Collector<JComponent>();
    // Before any manager is registered, visitDescendants still reaches the hidden button inside
    // Sealed.
    GuiHelper.visitDescendants(frame, all);
    assertTrue(all.seen.containsAll(List.of(frame.getLayeredPane(), panel, inner, button, hidden)));
    GuiHelper.registerComponentVisitorManager(new AbstractComponentVisitorManager<Sealed>() {
      public void visitDirectDescendants(Sealed component, Visitor<Component> visitor) {
      }
    });
    Collector<JComponent> below = new Collector<JComponent>();
    GuiHelper.visitComponentAndDescendants(panel, below);
    // The walk starts with the component itself and goes depth first, parent before children, and
    // skips Sealed's children; visitDirectDescendantsOnly stops after one level.
    assertEquals(List.of(panel, inner, button, sealed), below.seen);
    Collector<JComponent> direct = new Collector<JComponent>();
    GuiHelper.visitDirectDescendantsOnly(panel, direct);
    assertEquals(List.of(inner, sealed), direct.seen);

    // Only descendants are disabled; panel itself stays enabled.
    GuiHelper.enableDescendants(panel, false);
    assertTrue(panel.isEnabled());
    assertFalse(inner.isEnabled() || button.isEnabled());

    assertSame(frame.getLayeredPane(), GuiHelper.getRootLayeredPane(button));
    assertSame(frame, GuiHelper.getRootPaneContainer(button));
    assertSame(frame, GuiHelper.getWindowAncestor(button));
    assertSame(frame, GuiHelper.getWindowAncestor(frame));
    // A panel in no root pane yields null.
    assertNull(GuiHelper.getRootLayeredPane(new JPanel()));
    assertSame(frame, GuiHelper.getEldestAncestor(button));
    assertTrue(GuiHelper.isParent(panel, button));
    frame.dispose();
  }

  @Test
  public void positionWindows() throws Exception {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    JFrame window = new JFrame();
    window.setSize(200, 100);
    // A 200×100 window with its upper-left corner at (w−50, h−20) would run off screen, so it is
    // pulled back to (w−200, h−100), its lower-right corner at the screen's corner.
    GuiHelper.positionWindowFullyOnScreen(window, new Point(screen.width - 50, screen.height - 20),
        GuiHelper.LocationType.UpperLeft);
    assertEquals(new Point(screen.width - 200, screen.height - 100), window.getLocation());
    // Centring on (150, 100) puts the upper-left corner at (150−100, 100−50) = (50, 50).
    GuiHelper.positionWindowFullyOnScreen(window, new Point(150, 100), GuiHelper.LocationType.Center);
    assertEquals(new Point(50, 50), window.getLocation());
    // A window wider than the screen is narrowed to the screen width minus 30 and placed at x = 0;
    // with no point or type given, the test expects y = 50.
    window.setSize(screen.width + 10, 100);
    GuiHelper.positionWindowFullyOnScreen(window, null, null);
    assertEquals(new Point(0, 50), window.getLocation());
    assertEquals(screen.width - 30, window.getWidth());

    JFrame owner = new JFrame();
    owner.setBounds(100, 100, 600, 400);
    owner.setVisible(true);
    final JDialog dialog = new JDialog(owner);
    dialog.setSize(200, 100);
    long end = System.currentTimeMillis() + 10000;
    // Polls for up to 10 s until the owner is on screen, because getLocationOnScreen throws while
    // a component is not showing.
    while (!owner.isShowing() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    Point at = owner.getLocationOnScreen();
    // Centring a 200×100 dialog over a 600×400 owner offsets it by ((600−200)/2, (400−100)/2) =
    // (200, 150) from the owner's screen position.
    GuiHelper.center(owner, dialog);
    assertEquals(new Point(at.x + 200, at.y + 150), dialog.getLocation());
    owner.dispose();
  }

  @Test
  public void focusMouseAntialiasingAndIcons() throws Exception {
    final List<String> moves = new ArrayList<String>();
    // The overrides record the direction instead of moving focus, so the bindings can be checked
    // without a focused window.
    JButton source = new JButton() {
      public void transferFocus() {
        moves.add("forward");
      }

      public void transferFocusBackward() {
        moves.add("back");
      }
    };
    GuiHelper.addTabKeyFocusTraversal(source);
    // Fetches the actions bound to Tab and Shift+Tab in the component's input map and fires them
    // directly.
    for (int modifiers : new int[] {0, InputEvent.SHIFT_DOWN_MASK}) {
      Object key = source.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, modifiers));
      source.getActionMap().get(key).actionPerformed(new ActionEvent(source, 0, null));
    }
    assertEquals(List.of("forward", "back"), moves);

    JPanel c = new JPanel();
    // A button-3 press and a Ctrl+button-1 press count as triggers and a plain button-1 press does
    // not; any event with its popup-trigger flag set counts, even a mouse move.
    assertTrue(GuiHelper.isContextMenuTrigger(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, 3)));
    assertTrue(GuiHelper.isContextMenuTrigger(
        new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, 1, 1, 1, false, 1)));
    assertFalse(GuiHelper.isContextMenuTrigger(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, 1)));
    assertTrue(GuiHelper.isContextMenuTrigger(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, 1, 1, 0, true, 0)));

    final Graphics2D g = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB).createGraphics();
    final Object before = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    final List<Object> during = new ArrayList<Object>();
    // Shape and text antialiasing are both on while the Runnable runs, and the earlier shape hint
    // is back afterwards.
    GuiHelper.doWithAntiAliasing(g, new Runnable() {
      public void run() {
        during.add(g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
        during.add(g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING));
      }
    });
    assertEquals(List.of(RenderingHints.VALUE_ANTIALIAS_ON, RenderingHints.VALUE_TEXT_ANTIALIAS_ON), during);
    assertEquals(before, g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
    GuiHelper.enableAntiAliasedText();
    assertEquals("true", System.getProperty("swing.aatext"));

    // A 6×4 PNG in the temp folder becomes visible by name through a class loader set as the
    // thread's context loader; the original loader is restored in finally.
    ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_ARGB), "png", tmp.newFile("icon.png"));
    ClassLoader old = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {tmp.getRoot().toURI().toURL()}, old));
    try {
      assertEquals(6, GuiHelper.loadIcon("icon.png").getIconWidth());
      // A missing icon throws a RuntimeException whose message names the resource.
      GuiHelper.loadIcon("missing.png");
      fail("missing icon");
    } catch (RuntimeException expected) {
      assertTrue(expected.getMessage().contains("missing.png"));
    } finally {
      Thread.currentThread().setContextClassLoader(old);
    }
  }
}
