/*
 * Utility methods for Swing and AWT component trees: forcing re-layout, walking ancestors and
 * descendants, placing windows on screen, reading mouse buttons, adding focus keys, finding the
 * enclosing window and loading icons. The descendant walks go through a TypeManagerFactory of
 * ComponentVisitorManager objects, filled by a static block with one manager for Component and one
 * for JFrame. A DescendingVisitor hands each JComponent child to the caller's visitor and, when
 * deep, asks the factory's manager for that child to visit its own children.
 */
package net.jalmetor.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import net.jalmetor.lang.ClassX;
import net.jalmetor.lang.TypeManagerFactory;
import net.jalmetor.lang.Visitor;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class GuiHelper {
	private static final Logger logger = LoggerHelper.getLogger();

	/**
	 * Refreshes only the given component and not its parents.
	 */
	public static void doLayoutHack(Component component) {
		doLayoutHack(component, false);
	}

	/**
	 * Invalidates, validates and repaints the component; with ascendTree it repeats this for each
	 * parent in turn until getParent returns null, which also ends the recursion.
	 */
	public static void doLayoutHack(Component component, boolean ascendTree) {
		if (component == null)
			return;

		component.invalidate();
		component.validate();
		component.repaint();

		if (ascendTree)
			doLayoutHack(component.getParent(), true);
	}

	/**
	 * Follows getParent recursively and returns the first component whose parent is null, which is
	 * the component itself when it has no parent.
	 */
	public static Component getEldestAncestor(Component component) {
		if (component.getParent() != null)
			return getEldestAncestor(component.getParent());
		else
			return component;
	}

	/*
	 * 
	 * Graphics Stuff
	 */

	public static void doWithAntiAliasing(Graphics graphics, Runnable task) {
		// The previous hints are saved so the graphics object is left as it was found once the
		// task has run.
		Graphics2D g2 = (Graphics2D) graphics;

		Object oldAntiAliasing = g2
				.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Object oldAntiAliasingText = g2
				.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);

		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		task.run();

		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				oldAntiAliasingText);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntiAliasing);
	}

	/**
	 * The top component itself is not changed, because visitDescendants leaves out the starting
	 * node.
	 */
	public static void enableDescendants(JComponent top, final boolean enable) {
		visitDescendants(top, new Visitor<JComponent>() {
			public void visit(JComponent component) {
				component.setEnabled(enable);
			}
		});
	}

	/**
	 * Visits the parent first, then the parent's parent, and so on up to the root; the node itself
	 * is never visited.
	 */
	public static void visitAncestors(Component node, Visitor<Container> visitor) {
		Container parent = node.getParent();
		if (parent != null) {
			Visitor.Helper.safeVisit(visitor, parent);
			visitAncestors(parent, visitor);
		}
	}

	/**
	 * 
	 * @param container
	 * @return The first visible component in defined by indexing the
	 *         getComponent method on the container. Or null if there isn't any.
	 */
	public static Component getFirstVisibleComponent(Container container) {
		int max = container.getComponentCount();
		for (int i = 0; i < max; i++) {
			Component component = container.getComponent(i);
			if (component.isVisible())
				return component;
		}
		return null;
	}

	/**
	 * Same deep walk as visitDescendants, but the starting node is also visited first when it is a
	 * JComponent.
	 */
	public static void visitComponentAndDescendants(Component node,
			Visitor<JComponent> visitor) {
		visitDescendantsImpl(node, visitor, true, true);
	}

	public static void visitDescendants(Component node, Visitor<JComponent> visitor) {
		visitDescendantsImpl(node, visitor, true, false);
	}

	/**
	 * Visits only the immediate children, with no recursion into them.
	 */
	public static void visitDirectDescendantsOnly(Component node,
			Visitor<JComponent> visitor) {
		visitDescendantsImpl(node, visitor, false, false);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void visitDescendantsImpl(final Component node,
			final Visitor<JComponent> visitor, final boolean deep,
			final boolean includeTop) {
		// Children that are not JComponents are not passed to the visitor, but a deep walk still
		// descends through them.
		final DescendingVisitor descendingVisitor = new DescendingVisitor(deep,
				visitor);
		if (includeTop && node instanceof JComponent)
			Visitor.Helper.safeVisit(visitor, (JComponent) node);

		((ComponentVisitorManager) _componentVisitorManagerFactory.getManager(node))
				.visitDirectDescendants(node, descendingVisitor);
	}

	public static enum LocationType {
		UpperLeft, Center
	}

	public static void positionWindowFullyOnScreen(Window target,
			Point requestedLocation, LocationType locationType) {

		Point absoluteLocation;

		// A null location keeps the window where it is and only pulls it back on screen, so
		// locationType is ignored in that case.
		if (requestedLocation == null)
			absoluteLocation = target.getLocation();
		else {
			if (locationType == LocationType.Center) {
				Dimension size = target.getSize();
				absoluteLocation = new Point();
				// For example, a 400x300 window centred on (1900, 500) gets its upper left corner
				// at (1700, 350).
				absoluteLocation.x = requestedLocation.x - size.width / 2;
				absoluteLocation.y = requestedLocation.y - size.height / 2;
			} else if (locationType == LocationType.UpperLeft) {
				absoluteLocation = requestedLocation;
			} else {
				throw new RuntimeException(
						"must pass a location type with non-null locations");
			}
		}

		Point farCorner = new Point();
		farCorner.x = target.getWidth() + absoluteLocation.x;
		farCorner.y = target.getHeight() + absoluteLocation.y;

		// Works on a copy, so the caller's requestedLocation Point is not changed by the
		// adjustments below.
		Point newTopCorner = new Point(absoluteLocation);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Continuing the example on a 1920x1080 screen, the far corner (2100, 650) overshoots by
		// 180 on x, so the window moves to x 1520.
		if (farCorner.x > screenSize.getWidth())
			newTopCorner.x -= farCorner.x - screenSize.getWidth();
		if (farCorner.y > screenSize.getHeight())
			newTopCorner.y -= farCorner.y - screenSize.getHeight();

		// If the window is still off the left or top edge after moving, it is wider or taller than
		// the screen, so it is shrunk to the screen size minus 30 pixels and pinned to that edge.
		if (newTopCorner.x < 0) {
			target.setSize(screenSize.width - 30, target.getHeight());
			newTopCorner.x = 0;
		}
		if (newTopCorner.y < 0) {
			target.setSize(target.getWidth(), screenSize.height - 30);
			newTopCorner.y = 0;
		}

		target.setLocation(newTopCorner);
	}

	/**
	 * <button id>, <mask>
	 */
	private static int[][] _buttonMasks = { { 1, MouseEvent.BUTTON1_MASK },
			{ 2, MouseEvent.BUTTON2_MASK }, { 3, MouseEvent.BUTTON3_MASK },
			{ 1, MouseEvent.BUTTON1_DOWN_MASK }, { 2, MouseEvent.BUTTON2_DOWN_MASK },
			{ 3, MouseEvent.BUTTON3_DOWN_MASK } };

	/**
	 * Static initialisation ORs together the mask column of every row above, covering both the
	 * older button masks and the down masks.
	 */
	private static int _buttonMaskAll = 0;

	static {
		for (int[] forButton : _buttonMasks)
			_buttonMaskAll |= forButton[1];
	}

	public static int getButtonNumber(MouseEvent event) {
		return event.getButton();
	}

	/**
	 * True for the platform popup trigger, a control-click with button 1, or any press of button 2
	 * or higher; an event with no button (number 0) and no popup trigger gives false.
	 */
	public static boolean isContextMenuTrigger(MouseEvent event) {
		if (event.isPopupTrigger())
			return true;
		int buttonNumber = getButtonNumber(event);
		if ((buttonNumber == 1 && event.isControlDown()) || buttonNumber > 1)
			return true;
		return false;
	}

	public static void enableAntiAliasedText() {
		System.setProperty("swing.aatext", "true");
	}

	/**
	 * EXIT_ON_CLOSE means closing this frame ends the whole JVM.
	 */
	public static JFrame createFrame(JComponent component) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(component);
		frame.pack();
		// Make it visible.
		frame.setVisible(true);
		return frame;
	}

	/**
	 * Walks up from the child through getParent, so a component counts as its own parent, and a
	 * null child or reaching the root without a match gives false.
	 */
	public static boolean isParent(Component parent, Component child) {
		if (child == null)
			return false;

		if (parent == child)
			return true;

		else
			return isParent(parent, child.getParent());

	}

	public static void registerComponentVisitorManager(
			ComponentVisitorManager<?> componentVisitorManager) {
		_componentVisitorManagerFactory.addManager(componentVisitorManager);
	}

	// ***********************************************************************************

	static class DescendingVisitor implements Visitor<Component> {
		boolean _descendDeeply;

		Visitor<JComponent> _descendantVisitor;

		private DescendingVisitor(boolean descendDeeply,
				Visitor<JComponent> descendantVisitor) {

			_descendDeeply = descendDeeply;
			_descendantVisitor = descendantVisitor;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void visit(Component component) {
			if (component instanceof JComponent)
				Visitor.Helper.safeVisit(_descendantVisitor, (JComponent) component);

			if (_descendDeeply)
				((ComponentVisitorManager) _componentVisitorManagerFactory.getManager(component))
						.visitDirectDescendants(component, this);
		}
	}

	/**
	 * Holds the ComponentVisitorManager objects that decide which children a component has for the
	 * descendant walks.
	 */
	static TypeManagerFactory<ComponentVisitorManager<? extends Component>> _componentVisitorManagerFactory = TypeManagerFactory
			.create();
	static {

		// this will hold for awt components as well b/c of erasure
		_componentVisitorManagerFactory
				.addManager(new AbstractComponentVisitorManager<Component>() {
					// For any Container the children are its components in index order; other
					// components have none.
					public void visitDirectDescendants(Component component,
							Visitor<Component> visitor) {
						if (component instanceof Container) {
							Container container = (Container) component;
							int max = container.getComponentCount();
							for (int i = 0; i < max; i++)
								Visitor.Helper.safeVisit(visitor, container.getComponent(i));
						}
					}
				});

		_componentVisitorManagerFactory
				.addManager(new AbstractComponentVisitorManager<JFrame>() {
					// A frame's children in the walk are its layered pane and, if present, its
					// glass pane, rather than its AWT component list.
					public void visitDirectDescendants(JFrame frame,
							Visitor<Component> visitor) {
						Visitor.Helper.safeVisit(visitor, frame.getLayeredPane());
						if (frame.getGlassPane() != null)
							Visitor.Helper.safeVisit(visitor, frame.getGlassPane());
					}
				});
	}

	/*
	 * Focus
	 */

	public static void addTabKeyFocusTraversal(JComponent source) {
		// These bindings go into the component's focused input map, so Tab and Shift+Tab move
		// focus forward or back while the component has focus.
		source.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),
				"transferFocus");
		source.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK),
				"transferFocusBackward");
		source.getActionMap().put("transferFocus", new AbstractAction() {
			private static final long serialVersionUID = -5644390861803492172L;

			public void actionPerformed(ActionEvent e) {
				((Component) e.getSource()).transferFocus();
			}
		});
		source.getActionMap().put("transferFocusBackward", new AbstractAction() {
			private static final long serialVersionUID = -5644390861803492172L;

			public void actionPerformed(ActionEvent e) {
				((Component) e.getSource()).transferFocusBackward();
			}
		});
	}

	/*
	 * Windows
	 */

	public static JLayeredPane getRootLayeredPane(Component component) {
		// A window is used as is; any other component is mapped to its window ancestor, which may
		// be null.
		Window ancestor;
		if (component instanceof Window)
			ancestor = (Window) component;
		else
			ancestor = SwingUtilities.getWindowAncestor(component);

		// A null ancestor, or a window that is not a RootPaneContainer, falls through to return
		// null.
		if (ancestor instanceof RootPaneContainer) {
			return ((RootPaneContainer) ancestor).getLayeredPane();
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	public static <T extends RootPaneContainer> T getRootPaneContainer(
			Component component) {
		Window ancestor;
		if (component instanceof Window) {
			ancestor = (Window) component;
		} else {
			ancestor = SwingUtilities.getWindowAncestor(component);
		}

		if (ancestor instanceof RootPaneContainer) {
			// The cast to T is not checked here, so asking for the wrong container type fails with
			// a ClassCastException at the call site.
			return (T) ancestor;
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Window> T getWindowAncestor(Component component) {
		if (component instanceof Window)
			return (T) component;
		else {
			return (T) SwingUtilities.getWindowAncestor(component);
		}
	}

	public static int getScrollBarWidth() {
		// there seems to be no easy way to do this right
		return 20;
	}

	/**
	 * 
	 * @param fileName
	 *            to load from the classpath as a image icon
	 * @return the newly loaded image icon
	 */
	public static ImageIcon loadIcon(String fileName) {
		// A missing resource is reported together with the thread's context class loader to help
		// trace where lookup took place.
		URL iconURL = ClassX.getResource(fileName);
		if (iconURL == null) {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			throw new RuntimeException("unable to find image " + fileName
					+ " using classloader " + classLoader);
		}

		try {
			return new ImageIcon(iconURL);
		} catch (Exception e) {
			throw new RuntimeException("unable to find image " + fileName
					+ " in classpath", e);
		}
	}

	/**
	 * Moves follow by the difference between the two screen positions so both share the same
	 * on-screen corner; getLocationOnScreen throws when a component is not showing, and such
	 * failures are only logged as warnings.
	 */
	public static void makeSameLocationOnScreen(Component base, Component follow) {
		try {
			Point basePoint = base.getLocationOnScreen();

			Point followPoint = follow.getLocationOnScreen();

			int deltaX = basePoint.x - followPoint.x;
			int deltaY = basePoint.y - followPoint.y;

			follow.setLocation(follow.getX() + deltaX, follow.getY() + deltaY);
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
	}

	public static void center(Component relativeTo, Dialog target) {
		int dw = target.getWidth();
		int dh = target.getHeight();
		// For example, relativeTo at screen x 100 with width 800 and a dialog 200 wide gives x 100
		// + (800 - 200) / 2 = 400.
		target.setLocation(relativeTo.getLocationOnScreen().x
				+ (relativeTo.getWidth() - dw) / 2, relativeTo.getLocationOnScreen().y
				+ (relativeTo.getHeight() - dh) / 2);
	}
}
