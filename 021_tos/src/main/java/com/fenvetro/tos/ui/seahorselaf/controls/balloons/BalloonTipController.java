/*
 * Keeps a balloon tip window placed next to an owner component and shows or hides it as the owner
 * moves, changes visibility or loses focus. Listeners on the owner, on its window and on the focus
 * owner's component tree all feed adjustPopup with the last requested side. adjustPopup computes a
 * default point, optionally clamps it to the owner's screen, and flips to the opposite side once
 * if clamping is not allowed. The showing flag records the requested state separately from the
 * window's visibility, so a temporary hide can be undone on focus return. dispose removes every
 * listener and disposes the window.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.balloons;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class BalloonTipController {

	/**
	 * Upper bound in milliseconds passed to repaint after each reposition.
	 */
	private static final long MAX_REPAINT_DELAY = 50;

	protected final JComponent owner;
	protected final JComponent focusOwner;
	protected final BalloonTip wnd;
	/**
	 * Requested state, not visibility: it stays true while the window is hidden by focus loss or
	 * owner hiding, so focusGained can show it again.
	 */
	protected boolean showing;
	protected boolean isDisposed;

	protected final Supplier<Point> showPointProvider;
	/**
	 * Owner's screen location at construction, or null if the owner was not showing;
	 * getDefaultPosition uses it to shift a supplied show point by the owner's later movement.
	 */
	protected final Point initialOwnerLocation;
	protected final boolean autofix;
	protected final boolean hasPointOfInterest;

	/**
	 * SwingConstants side from the latest show call; listeners reposition with it, and a side
	 * flipped by autofix is not stored here.
	 */
	protected int lastPos;
	/**
	 * Set on the first show that finds a window; while non-null, installWindowListeners does
	 * nothing, and uninstalling does not clear it.
	 */
	protected Window windowAncestor;


	private final ComponentListener windowMovementTracker = new ComponentAdapter() {

		public void componentMoved(ComponentEvent e) {
			adjustPopup(lastPos);
		}

		public void componentResized(ComponentEvent e) {
			adjustPopup(lastPos);
		}
	};

	private final AncestorListener ancestorListener = new AncestorListener() {

		public void ancestorAdded(AncestorEvent event) {
		}

		public void ancestorRemoved(AncestorEvent event) {
		}

		public void ancestorMoved(AncestorEvent event) {
			adjustPopup(lastPos);
		}
	};

	private final WindowAdapter windowListener = new WindowAdapter() {

		public void windowClosed(WindowEvent e) {
			// dispose balloon tip when the owner window is closed
			dispose();
		}
	};

	/**
	 * Added to the focus owner and each of its descendants; losing focus only hides the window,
	 * and show(lastPos) forces redisplay because showing is still true.
	 */
	private final FocusListener ownerFocusListener = new FocusAdapter() {

		public void focusGained(FocusEvent e) {
			if (showing) {
				show(lastPos);
			}
		}

		public void focusLost(FocusEvent e) {
			wnd.setVisible(false);
		}
	};

	private final ComponentListener ownerWatcher = new ComponentAdapter() {

		@Override
		public void componentMoved(ComponentEvent e) {
			adjustPopup(lastPos);
		}

		@Override
		public void componentResized(ComponentEvent e) {
			adjustPopup(lastPos);
		}

		@Override
		public void componentShown(ComponentEvent e) {
			adjustPopup(lastPos);
		}

		@Override
		public void componentHidden(ComponentEvent e) {
			wnd.setVisible(false);
		}
	};

	/**
	 * Global listener, registered only when the tip closes on outside clicks: any mouse press
	 * whose screen point lies outside the balloon's bounds calls hide, including presses in
	 * unrelated components.
	 */
	private final AWTEventListener clickOnEmptySpaceWatcher = new AWTEventListener() {

		public void eventDispatched(AWTEvent event) {
			if (event instanceof MouseEvent) {
				MouseEvent evt = (MouseEvent)event;
				if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
					if (!wnd.getBounds().contains(evt.getLocationOnScreen())) {
						hide();
					}
				}
			}
		}
	};

	public BalloonTipController(BalloonTip tip, JComponent owner, boolean autofix) {
		this(tip, owner, owner, autofix);
	}

	/**
	 * No show point provider, so the balloon is placed by the owner's bounds, and the point of
	 * interest is always set.
	 */
	public BalloonTipController(BalloonTip tip, JComponent owner, JComponent focusOwner, boolean autofix) {
		this(tip, owner, focusOwner, autofix, null, true);
	}

	/**
	 * Listeners are installed here, so the controller is live as soon as it exists; owner must be
	 * non-null.
	 */
	public BalloonTipController(BalloonTip tip, JComponent owner, JComponent focusOwner, boolean autofix,
		Supplier<Point> showPointProvider, boolean hasPointOfInterest)
	{
		this.owner = owner;
		this.focusOwner = focusOwner;
		this.autofix = autofix;
		this.hasPointOfInterest = hasPointOfInterest;
		this.wnd = tip;
		this.showPointProvider = showPointProvider;
		this.initialOwnerLocation = owner.isShowing() ? owner.getLocationOnScreen() : null;
		installListeners();
	}

	protected void installListeners() {
		installComponentListeners();
		if (focusOwner != null) {
			installFocusListeners();
		}
	}
	
	protected void installFocusListeners() {
		traverse(focusOwner, c -> c.addFocusListener(ownerFocusListener));
	}
	
	protected void installComponentListeners() {
		owner.addComponentListener(ownerWatcher);
		owner.addAncestorListener(ancestorListener);
	}

	protected void uninstallFocusListeners() {
		traverse(focusOwner, c -> c.removeFocusListener(ownerFocusListener));
	}
	
	protected void uninstallComponentListeners() {
		owner.removeComponentListener(ownerWatcher);
		owner.removeAncestorListener(ancestorListener);
	}

	/**
	 * Pre-order walk over the component and every descendant present now; children added later
	 * receive no listener.
	 */
	private static void traverse(Component component, Consumer<Component> task) {
		task.accept(component);
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				traverse(child, task);
			}
		}
	}

	public void show(int pos) {
		show(pos, true);
	}

	/**
	 * showing and lastPos are recorded even when nothing is displayed, so a later focus gain can
	 * show the tip. Without force it shows only if the owner's window is active or absent. Pack
	 * runs before adjustPopup because positioning reads the window's width and height.
	 */
	public void show(int pos, boolean force) {
		lastPos = pos;
		showing = true;
		Window ancestor = SwingUtilities.getWindowAncestor(owner);
		if (force || ancestor == null || ancestor.isActive()) {
			if (!wnd.isShowing() && owner.isShowing() && (focusOwner == null || hasFocusRecursive(focusOwner))) {
				updateLaf();
				installWindowListeners();
				wnd.pack();
				adjustPopup(pos);
				wnd.setVisible(true);
			}
		}
	}

	/**
	 * True if the component or any descendant currently holds focus.
	 */
	private static boolean hasFocusRecursive(Component component) {
		if (component.hasFocus()) {
			return true;
		}

		if (component instanceof Container) {
			for (Component child : ((Container)component).getComponents()) {
				if (hasFocusRecursive(child)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Clears the requested state so focus and component events no longer bring the window back.
	 */
	public void hide() {
		showing = false;
		if (wnd.isShowing()) {
			wnd.setVisible(false);
		}
	}

	protected void installWindowListeners() {
		if (windowAncestor == null) {
			windowAncestor = SwingUtilities.getWindowAncestor(owner);
			if (windowAncestor != null) {
				windowAncestor.addComponentListener(windowMovementTracker);
				windowAncestor.addWindowListener(windowListener);
				if (wnd.isToCloseOnClickOutside()) {
					Toolkit.getDefaultToolkit().addAWTEventListener(clickOnEmptySpaceWatcher, AWTEvent.MOUSE_EVENT_MASK);
				}
			}
		}
	}

	/**
	 * The global mouse listener is removed whether or not it was added.
	 */
	protected void uninstallWindowListeners() {
		if (windowAncestor != null) {
			windowAncestor.removeComponentListener(windowMovementTracker);
			windowAncestor.removeWindowListener(windowListener);
		}

		Toolkit.getDefaultToolkit().removeAWTEventListener(clickOnEmptySpaceWatcher);
	}

	/**
	 * hide runs first so showing is false before listeners go, and no listener callback can
	 * redisplay the disposed window.
	 */
	public void dispose() {
		hide();
		uninstallListeners();
		wnd.dispose();
		isDisposed = true;
	}

	public boolean isDisposed() {
		return isDisposed;
	}

	/**
	 * Does nothing unless the tip is both requested and visible; always-on-top stays set
	 * afterwards.
	 */
	public void toFront() {
		if (!showing || !wnd.isShowing()) {
			return;
		}

		wnd.setAlwaysOnTop(true);
		wnd.toFront();
	}

	protected void uninstallListeners() {
		uninstallWindowListeners();
		uninstallComponentListeners();
		if (focusOwner != null) {
			uninstallFocusListeners();
		}
	}

	/**
	 * The flipped side is local: with autofix, a RIGHT tip that cannot fit is placed on the LEFT,
	 * but lastPos stays RIGHT, so each later adjustment tries RIGHT first again. The second
	 * fixLocation result is ignored, so the opposite side is used even if it also overflows.
	 */
	protected void adjustPopup(int pos) {
		if (!showing || !owner.isShowing()) {
			return;
		}

		Point point = getDefaultPosition(pos);
		if (autofix && !fixLocation(point, pos)) {
			pos = getOpposite(pos);
			point = getDefaultPosition(pos);
			fixLocation(point, pos);
		}

		wnd.setLocation(point);

		if (hasPointOfInterest) {
			wnd.setPointOfInterest(owner, getPointOfInterest(pos));
		}
		wnd.repaint(MAX_REPAINT_DELAY);
	}

	protected void updateLaf() {
		SeahorseLookAndFeel laf = LAFUtil.getCurrent(owner);
		if (laf != null) {
			wnd.lookAndFeelUpdated(laf);
		}
	}

	/**
	 * Only the four sides are accepted; any other constant, such as CENTER, throws.
	 */
	private static int getOpposite(int pos) {
		switch (pos) {
			case SwingConstants.TOP: return SwingConstants.BOTTOM;
			case SwingConstants.RIGHT: return SwingConstants.LEFT;
			case SwingConstants.BOTTOM: return SwingConstants.TOP;
			case SwingConstants.LEFT: return SwingConstants.RIGHT;
			default:
				throw new IllegalStateException("Unexpected position " + pos);
		}
	}

	/**
	 * Check that {@link #wnd balloon window} is inside the visible area of the {@link #owner owner's} screen. It is placed at
	 * the specified coordinates. If {@link #wnd balloon window} goes over this screen, it attempts to shift the position
	 * of the {@link #wnd balloon window} inside the screen along the side allowed by the <b>pos</b>.
	 * <p>
	 * If an attempt to fix the location fails, the method will return false. It occurs when the shift is not allowed
	 * for the specified <b>pos</b>.
	 * If it should be allowed, try testing {@link #getOpposite(int) opposite position} or move the {@link #wnd balloon window}
	 * to another screen.
	 *
	 * @param point coordinates of the {@link #wnd balloon window}
	 * @param pos orientation relative of {@link #owner}
	 * @return true if {@link #wnd balloon window} is fixed; false - if the location should be reset
	 */
	private boolean fixLocation(Point point, int pos) {
		// The screen is chosen by the owner's top-left point, since the balloon's own corner may lie
		// off every screen. If no screen contains that point, the location is left unchanged.
		GraphicsConfiguration gc = findGraphicsConfiguration(owner.getLocationOnScreen());
		if (gc == null) {
			return true; // no available screen, fixing is not necessary
		}

		// check horizontal location
		Rectangle bounds = gc.getBounds();
		// Sideways overflow may be corrected only for TOP or BOTTOM, where shifting keeps the
		// balloon above or below the owner. Example: screen x 0, width 1920, balloon width 300,
		// point.x 1700: 2000 exceeds 1920, so TOP gives x 1620, while RIGHT returns false. The
		// point is changed in place, so a false result can leave it partly clamped; adjustPopup
		// recomputes it.
		if (point.x < bounds.x) {
			if (!isVerticalPosition(pos)) {
				return false;
			}
			point.x = bounds.x;
		}
		if (point.x + wnd.getWidth() > bounds.x + bounds.width) {
			if (!isVerticalPosition(pos)) {
				return false;
			}
			point.x = bounds.x + bounds.width - wnd.getWidth();
		}

		// check vertical location
		if (point.y < bounds.y) {
			if (!isHorizontalPosition(pos)) {
				return false;
			}
			point.y = bounds.y;
		}
		if (point.y + wnd.getHeight() > bounds.y + bounds.height){
			if (!isHorizontalPosition(pos)) {
				return false;
			}
			point.y = bounds.y + bounds.height - wnd.getHeight();
		}

		return true;
	}

	/**
	 * Returns the first screen whose default configuration bounds contain the point, or null if
	 * none does.
	 */
	private static GraphicsConfiguration findGraphicsConfiguration(Point toFind) {
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = env.getScreenDevices();
		for (GraphicsDevice device : devices) {
			GraphicsConfiguration config = device.getDefaultConfiguration();
			Rectangle rect = config.getBounds();
			if (rect.contains(toFind)) {
				return config;
			}
		}
		return null;
	}

	private static boolean isVerticalPosition(int pos) {
		return pos == SwingConstants.TOP || pos == SwingConstants.BOTTOM;
	}

	private static boolean isHorizontalPosition(int pos) {
		return pos == SwingConstants.RIGHT || pos == SwingConstants.LEFT;
	}

	/**
	 * Without a provider, the balloon is centred on the owner's facing side: owner at (100,200)
	 * sized 80x20 with a 120x40 balloon gives BOTTOM (80,220) and RIGHT (180,190). With a provider
	 * point the offsets are zero, so that point itself is the anchor, shifted only with autofix.
	 * An unknown side leaves the owner's top-left unchanged.
	 */
	private Point getDefaultPosition(int pos) {
		Point showPoint = showPointProvider != null ? showPointProvider.get() : null;
		int xOffset, yOffset;
		Point p;
		if (showPoint != null) {
			p = new Point(showPoint.x, showPoint.y);
			// There is no point to use offsets, since we already have the adjusted point.
			// But the owner's movement since creation still has to be added.
			if (autofix && owner != null) {
				Point o = owner.getLocationOnScreen();
				if (initialOwnerLocation != null && !o.equals(initialOwnerLocation)) {
					p.x += o.x - initialOwnerLocation.x;
					p.y += o.y - initialOwnerLocation.y;
				}
			}
			xOffset = yOffset = 0;
		} else {
			p = owner.getLocationOnScreen();
			xOffset = owner.getWidth();
			yOffset = owner.getHeight();
		}

		switch (pos) {
			case SwingConstants.TOP: {
				p.x += xOffset / 2 - wnd.getWidth() / 2;
				p.y -= wnd.getHeight();
				break;
			}
			case SwingConstants.LEFT: {
				p.x -= wnd.getWidth();
				p.y += yOffset / 2 - wnd.getHeight() / 2;
				break;
			}
			case SwingConstants.BOTTOM: {
				p.x += xOffset / 2 - wnd.getWidth() / 2;
				p.y += yOffset;
				break;
			}
			case SwingConstants.RIGHT: {
				p.x += xOffset;
				p.y += yOffset / 2 - wnd.getHeight() / 2;
				break;
			}
		}

		return p;
	}

	/**
	 * A point from PointOfInterestResolver takes precedence; otherwise BOTTOM and RIGHT use the
	 * middle of the owner's facing edge, while TOP and LEFT offset by the balloon's height or
	 * width instead. Unknown sides yield null.
	 */
	private Point getPointOfInterest(int pos) {
		Point desired = PointOfInterestResolver.resolve(owner);
		if (desired != null) {
			return desired;
		}
		Point p = owner.getLocationOnScreen();
		switch (pos) {
			case SwingConstants.TOP: {
				p.x += owner.getWidth() / 2;
				p.y -= wnd.getHeight();
				return p;
			}
			case SwingConstants.LEFT: {
				p.x -= wnd.getWidth();
				p.y += owner.getHeight() / 2;
				return p;
			}
			case SwingConstants.BOTTOM: {
				p.x += owner.getWidth() / 2;
				p.y += owner.getHeight();
				return p;
			}
			case SwingConstants.RIGHT: {
				p.x += owner.getWidth();
				p.y += owner.getHeight() / 2;
				return p;
			}
			default:
				return null;
		}
	}

}
