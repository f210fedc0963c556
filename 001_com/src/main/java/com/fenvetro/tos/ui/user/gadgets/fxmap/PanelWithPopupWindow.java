/*
 * Base panel that shows a floating popup beside the mouse pointer while the pointer is over it,
 * with content supplied by the subclass through getPopupPanel. The panel listens to its own mouse
 * events. Entering, moving or clicking creates the popup if none exists, moving makes it follow
 * the pointer, and leaving or dragging outside closes it and clears the field. At most one
 * PopupWindow is held at a time. It is created only when the subclass supplies a panel, the window
 * has a focus owner, no open combo box list is focused and no popup menu is showing.
 */
package com.fenvetro.tos.ui.user.gadgets.fxmap;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

public abstract class PanelWithPopupWindow extends JPanel implements MouseListener, MouseMotionListener {

    protected final ContextDescriptor cd;

    private PopupWindow popupWindow;

    protected PanelWithPopupWindow(ContextDescriptor cd) {
        this.cd = cd;
        addMouseMotionListener(this);
        addMouseListener(this);
    }

	/**
	 * Asked on every enter, move and click while no popup exists; returning null shows nothing.
	 */
	public abstract JPanel getPopupPanel();

	public void mouseDragged(MouseEvent e) {
		if(!contains(e.getPoint())) {
			// dragged outside the panel: treat as exit
			mouseExited(e);
			return;
		}
		mouseMoved(e);
	}

	/**
	 * Creates the popup if needed first, so the very first move both opens it and positions it
	 * beside the pointer.
	 */
	public void mouseMoved(MouseEvent e) {
		initPopupWindow(e);
		if (popupWindow != null) {
			popupWindow.processMouseMoved(e);
		}
	}

	public void mouseClicked(MouseEvent e) {
		initPopupWindow(e);
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		initPopupWindow(e);
	}

	/**
	 * Each failed condition simply returns, so the next mouse event tries again.
	 */
	private void initPopupWindow(MouseEvent e) {
		JPanel popupPanel = getPopupPanel();

		if (popupWindow == null && popupPanel != null) {

			// don't show while the window has no focus owner or a combo box popup is open
			Window parentWindow = SwingUtilities.getWindowAncestor((Component)e.getSource());
			Component focusOwner = parentWindow.getFocusOwner();
			if (focusOwner != null && !(focusOwner instanceof JComboBox && ((JComboBox)focusOwner).isPopupVisible())) {

				// don't show while a popup menu is open
				JPopupMenu menu = getLastPopupMenu();
				if (menu != null && menu.isShowing()) {
					return;
				}

				// The fixed margin keeps the popup 17 pixels right of and below the pointer.
				popupWindow = new PopupWindow(popupPanel, new Point(17, 17));
				popupWindow.open((Component) e.getSource(), e.getX(), e.getY(), DetachedFrame.lookup(cd));
				// Shown only when the event has no modifier keys or mouse buttons; during a drag
				// the button mask makes this nonzero, so the popup is created but stays hidden.
				setPopupWindowVisible(e.getModifiers() == 0);
			}
		}
	}

	/**
	 * Walks the selected menu path from its deepest element and returns the innermost popup menu,
	 * or null when no menu is open.
	 */
	private static JPopupMenu getLastPopupMenu() {
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		for (int i = path.length - 1; i >= 0; i--) {
			if (path[i] instanceof JPopupMenu) {
				return (JPopupMenu) path[i];
			}
		}
		return null;
	}

	/**
	 * Dropping the reference means the next enter, move or click builds a fresh window around a
	 * fresh call to getPopupPanel.
	 */
	public void mouseExited(MouseEvent e) {
		if (popupWindow != null) {
			popupWindow.close();
			popupWindow = null;
		}
	}

	/**
	 * Does nothing while no popup exists; the same holds for resize.
	 */
	public void setPopupWindowVisible(boolean visible) {
		if (popupWindow != null) {
			popupWindow.setVisible(visible);
		}
	}

	public void resize() {
		if (popupWindow != null) {
			popupWindow.resize();
		}
	}
}
