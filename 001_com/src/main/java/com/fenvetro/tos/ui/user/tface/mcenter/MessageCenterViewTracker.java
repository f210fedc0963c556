/*
 * Publishes two context flags: MC_OPEN, set while any registered message-center view is showing,
 * and MC_FOCUSED, set while a window holding such a view has focus. Each registered view's
 * component and hierarchy events rerun checkShowing. That method records the view and its window,
 * attaches or detaches a window focus listener, and recomputes both flags. Whenever MC_FOCUSED
 * fires true, non-urgent messages are marked read.
 */
package com.fenvetro.tos.ui.user.tface.mcenter;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public class MessageCenterViewTracker extends ComponentAdapter implements PropertyListener, HierarchyListener, WindowFocusListener {
	private static final PropertyKey<MessageCenterViewTracker> KEY = new PropertyKey<>(MessageCenterViewTracker.class);
	public static final PropertyKey<Boolean> MC_OPEN = new PropertyKey<>(Boolean.class);
	public static final PropertyKey<Boolean> MC_FOCUSED = new PropertyKey<>(Boolean.class);

	/**
	 * The views showing right now; MC_OPEN is true exactly when this set is non-empty.
	 */
	private final Set<Component> showingViews = new HashSet<>();

	/**
	 * Remembers each showing view's window, so the focus listener can be removed from that window
	 * even after the view has left it.
	 */
	private final Map<Component, Window> viewWindows = new HashMap<>();

	/**
	 * The last window that gained focus while holding a view; null once it loses focus or its view
	 * is hidden.
	 */
	private Window focusedWindow;

	private final ContextDescriptor cd;

	public MessageCenterViewTracker(ContextDescriptor cd) {
		this.cd = cd;

		cd.bind(KEY);
		KEY.setValue(cd, this);

		cd.bind(MC_OPEN);
		MC_OPEN.setValue(cd, false);

		cd.bind(MC_FOCUSED);
		MC_FOCUSED.setValue(cd, false);

		cd.addAndFireListener(MC_FOCUSED, this);
	}

	public static MessageCenterViewTracker lookup(ContextDescriptor cd) {
		return KEY.getValue(cd);
	}

	public void registerMessageCenterView(Component view) {
		view.addHierarchyListener(this);
		view.addComponentListener(this);
		checkShowing(view);
	}

	@Override
	public void componentShown(ComponentEvent e) {
		checkShowing(e.getComponent());
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		checkShowing(e.getComponent());
	}

	@Override
	public void hierarchyChanged(HierarchyEvent e) {
		checkShowing(e.getComponent());
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		checkMCFocused(e.getWindow());
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		checkMCUnfocused(e.getWindow());
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		if (key == MC_FOCUSED) {
			// Focusing the message center counts as reading non-urgent messages.
			if (MC_FOCUSED.getValue(cd)) {
				MessageCenter.lookup(cd).markNonUrgentAsRead();
			}
		}
	}

	private void checkShowing(Component view) {
		if (view == null) {
			return;
		}
		Window window = SwingUtilities.getWindowAncestor(view);
		if (view.isShowing()) {
			showingViews.add(view);
			if (window != null) {
				viewWindows.put(view, window);
				window.addWindowFocusListener(this);
				checkMCFocused(window);
			}
		} else {
			showingViews.remove(view);
			// The recorded window is preferred over the current ancestor, which may already be
			// gone after a hierarchy change.
			Window previous = viewWindows.remove(view);
			if (previous != null) {
				window = previous;
			}
			if (window != null) {
				window.removeWindowFocusListener(this);
				checkMCUnfocused(window);
			}
		}

		// Recomputed on every check, so hiding one of two showing views keeps MC_OPEN true.
		MC_OPEN.setValue(cd, !showingViews.isEmpty());
	}

	private void checkMCFocused(Window incomingWindow) {
		// Registering a view in a window that isn't focused does not clear an existing focused
		// window.
		if (incomingWindow.isFocused()) {
			focusedWindow = incomingWindow;
		}
		MC_FOCUSED.setValue(cd, (focusedWindow != null));
	}

	private void checkMCUnfocused(Window outgoingWindow) {
		// Only the tracked window can clear focus; losing focus in any other window leaves
		// MC_FOCUSED unchanged.
		if (outgoingWindow.equals(focusedWindow)) {
			focusedWindow = null;
		}
		MC_FOCUSED.setValue(cd, (focusedWindow != null));
	}
}
