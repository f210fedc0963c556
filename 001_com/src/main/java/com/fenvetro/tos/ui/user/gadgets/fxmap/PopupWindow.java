/*
 * Wraps an undecorated JFrame around a given panel and keeps it a fixed margin away from the mouse
 * pointer. open places and packs the frame but does not show it; visibility is set separately
 * through setVisible. processMouseMoved moves the frame so that it follows the pointer. close runs
 * only once, guarded by the closed flag.
 */
package com.fenvetro.tos.ui.user.gadgets.fxmap;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class PopupWindow {
	private final JFrame wnd;
	private boolean closed;
	private final Point margin;

	PopupWindow(JPanel insidePanel, Point margin) {
		this.margin = margin;
		wnd = UIName.set(new JFrame(), "PopupWindow.1");
		wnd.setUndecorated(true);
		wnd.getContentPane().setLayout(new BorderLayout());
		wnd.getContentPane().add(insidePanel, BorderLayout.CENTER);
	}

	/**
	 * Positions and packs only while hidden, so calling it on a frame that is already showing does
	 * not move it; it always clears the closed flag.
	 */
	void open(Component parent, int x, int y, Component root) {
		Point p = getPoint(parent, x, y, root);
		SwingUtilities.convertPointToScreen(p, root);

		if (!wnd.isVisible()) {
			wnd.setLocation(p);
			wnd.pack();
		}
		closed = false;
	}

	/**
	 * Repeated calls after the first do nothing.
	 */
	void close() {
		if (closed)
			return;
		closed = true;
		wnd.setVisible(false);
		wnd.dispose();
	}

	/**
	 * Converting the pointer into frame coordinates gives its offset from the frame's corner. For
	 * example, with the frame at (100,100), the pointer at screen (90,90) and a 17,17 margin, the
	 * offset is (-10,-10), which becomes (7,7) after the margin, so the frame moves to (107,107),
	 * 17 pixels past the pointer.
	 */
	void processMouseMoved(MouseEvent e) {
		Point p = getPoint((Component)e.getSource(), e.getX(), e.getY(), wnd);
		Point lastLocation = wnd.getLocation();
		lastLocation.translate(p.x, p.y);
		wnd.setLocation(lastLocation);
	}

	void setVisible(boolean visible) {
		wnd.setVisible(visible);
	}

	void resize() {
		wnd.pack();
	}

	/**
	 * Converts a point from one component's coordinates to another's and adds the margin when one
	 * was given.
	 */
	private Point getPoint(Component component, int x, int y, Component root) {
		Point p = SwingUtilities.convertPoint(component, x, y, root);
		if (margin != null) {
			p.x += margin.x;
			p.y += margin.y;
		}
		return p;
	}
}
