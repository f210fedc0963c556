/*
 * Main undecorated application window that draws its own top bar and emulates the maximized state
 * instead of passing it to the window system. setExtendedState strips the maximize bits and
 * resizes the frame to the current screen minus its insets, while getExtendedState adds the bits
 * back so callers still see a maximized frame. A timer refits a maximized frame when the screen
 * geometry changes. Border color listeners are notified when the context's on-demand mode property
 * changes.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.plaf.BorderColorGetterListener;
import com.fenvetro.tos.ui.user.plaf.TopBar;
import com.fenvetro.tos.ui.user.plaf.topbar.BorderColorProvider;
import com.fenvetro.tos.ui.user.plaf.topbar.TosFrameBorder;
import com.fenvetro.tos.ui.user.shortcuts.HomeScreenShortcut;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutMap;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutsPreview;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLayeredPane;
import javax.swing.JRootPane;

public class MainDetachedFrame extends DetachedFrame implements BorderColorProvider {

	private static final ResourceGetter<Color> ON_DEMAND_BACKGROUND = new SimpleColorGetter(ColorKey.D_129, ColorKey.B_226);
	private static final ResourceGetter<Color> PM_BACKGROUND = new SimpleColorGetter(ColorKey.D_129, ColorKey.B_226);
	private static final ResourceGetter<Color> DEV_BACKGROUND = new SimpleColorGetter(ColorKey.D_143, ColorKey.B_210);

	private final TopBar topBar;
	private boolean maximized;
	/**
	 * Captured when maximizing and used to put the frame back when maximize is turned off.
	 */
	private Rectangle boundsToRestore;
	private ShortcutsPreview preview;
	private final Timer screenResolutionListener;
	/**
	 * Last bounds the timer applied; comparing against them avoids calling setBounds on every tick
	 * when nothing has changed.
	 */
	private Rectangle previousMaximzedBounds;
	/**
	 * Copy-on-write, so a listener can add or remove listeners during
	 * fireBorderColorGetterListeners without disturbing the iteration.
	 */
	private final List<BorderColorGetterListener> borderColorGetterListeners = new CopyOnWriteArrayList<>();

	public MainDetachedFrame(ContextDescriptor parentCD) {
		super(parentCD);
		setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
		// The mode decides which getter getBorderColorGetter returns, so listeners are told to
		// query it again.
		cd.addListener(OnDemandModeProperty.KEY, key -> fireBorderColorGetterListeners());
		topBar = UIName.set(new TopBar(getRootPane(), cd), "MainDetachedFrame.1");
		getRootPane().getLayeredPane().add(topBar, JLayeredPane.FRAME_CONTENT_LAYER);
		topBar.setVisible(true);
		HomeScreenShortcut.init(cd, this);
		initPreview(getRootPane().getLayeredPane());
		// Polls the screen geometry and acts only while maximized, so a change of resolution or
		// screen insets refits the frame.
		screenResolutionListener = Threads.createTimer(300, e -> {
			if (maximized) {
				final Rectangle currentBounds = calculateMaximizedBounds();
				if (!currentBounds.equals(previousMaximzedBounds)) {
					previousMaximzedBounds = currentBounds;
					setBounds(currentBounds);
				}
			}
		});
		screenResolutionListener.start();
	}

	public void initPreview(JLayeredPane pane) {
		preview = ShortcutsPreview.create(cd, pane);
	}

	public void showPreview(ShortcutMap shortcutMap, ShortcutKey shortcutKey) {
		preview.show(cd, shortcutMap.values(), shortcutKey);
	}

	@Override
	public void dispose() {
		// The timer is stopped first so it cannot keep resizing a disposed frame.
		screenResolutionListener.stop();
		super.dispose();
	}

	protected void fireBorderColorGetterListeners() {
		borderColorGetterListeners.forEach(BorderColorGetterListener::borderColorGetterChanged);
	}

	public TopBar getTopBar() {
		return topBar;
	}

	/**
	 * The background of the top bar depends on onDemand mode and on the kind of server
	 */
	@Override
	public ResourceGetter<Color> getBorderColorGetter() {
		// On-demand mode is checked before the server kind. For example, on-demand on a
		// development server still gives ON_DEMAND_BACKGROUND, a non-production demo server gives
		// PM_BACKGROUND, any other non-production server gives DEV_BACKGROUND, and production
		// gives the regular background.
		if (OnDemandModeProperty.KEY.isOnDemand(cd)) {
			return ON_DEMAND_BACKGROUND;
		} else if (!ConnectionStrategy.isProductionServer(cd)) {
			if (ConnectionStrategy.isDemoServer(cd)) {
				return PM_BACKGROUND;
			}
			return DEV_BACKGROUND;
		}
		return TosFrameBorder.REGULAR_BACKGROUND;
	}

	@Override
	public void addBorderColorGetterListener(BorderColorGetterListener listener) {
		borderColorGetterListeners.add(listener);
	}

	@Override
	public void removeBorderColorGetterListener(BorderColorGetterListener listener) {
		borderColorGetterListeners.remove(listener);
	}

	@Override
	public void loadConfiguration(Preferences node) {
		super.loadConfiguration(node);
		// The superclass may have restored a maximized state through setExtendedState, which this
		// step re-applies.
		fixGCIssuesAfterLoadConfiguration();
	}

	/**
	 * Restores the maximized state once the frame is shown and re-shows a visible frame
	 */
	private void fixGCIssuesAfterLoadConfiguration() {
		// Maximize is dropped now and set again once the frame is shown, so its bounds come from
		// the screen the frame is shown on. The listener removes itself, so it runs once.
		if (maximized) {
			setMaximized(false);
			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentShown(ComponentEvent e) {
					setMaximized(true);
					removeComponentListener(this);
				}
			});
		}
		// Hiding and showing a visible frame sends it through componentShown, so the listener
		// above fires.
		if (isVisible()) {
			setVisible(false);
			setVisible(true);
		}
	}

	@Override
	public synchronized void setExtendedState(int state) {
		/* We hide maximized state and simulate it*/
		super.setExtendedState(state & ~(Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT));
		// For example, ICONIFIED combined with MAXIMIZED_BOTH passes only ICONIFIED to the
		// superclass and sets maximized to true. Either maximize bit on its own also counts as
		// maximized.
		setMaximized((state & (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT)) != 0);
	}

	@Override
	public synchronized int getExtendedState() {
		int state = super.getExtendedState();
		if (maximized) {
			// Both bits are reported, even if only one was requested.
			state |= (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT);
		}
		return state;
	}

	private void setMaximized(boolean maximized) {
		// Returning on no change keeps boundsToRestore from being overwritten with the
		// already-maximized bounds.
		if (this.maximized == maximized) {
			return;
		}
		this.maximized = maximized;
		if (maximized) {
			this.boundsToRestore = getBounds();
			setBounds(calculateMaximizedBounds());
		} else {
			setBounds(boundsToRestore);
		}
	}

	/**
	 * Bounds of the current screen without its insets
	 */
	private Rectangle calculateMaximizedBounds() {
		final GraphicsConfiguration gc = getGraphicsConfiguration();
		// Copied so that adjusting the insets does not change the configuration's own rectangle.
		final Rectangle bounds = new Rectangle(gc.getBounds());
		final Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		// adjust bounds
		bounds.x += insets.left;
		bounds.y += insets.top;
		// For example, a 1920x1080 screen at 0,0 with a bottom inset of 40 gives 0,0,1920x1040.
		bounds.width -= insets.left + insets.right;
		bounds.height -= insets.top + insets.bottom;
		return bounds;
	}
}
