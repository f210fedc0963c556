package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.HelpBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Balloon tip controller that ties its listeners to the owner's window. It can run passive,
 * meaning it is not focusable and ignores focus loss and Escape.
 */
public class TosChartBalloonTipController extends BalloonTipController {

	/**
	 * @param tip          the tip itself
	 * @param owner        owner component the tip is associated with
	 * @param focusOwner   the component the tip's focus handling is associated with
	 * @param autofix      {@code true} if the tip follows the owner window when it moves,
	 *                     otherwise the tip is disposed on window movement
	 * @param point        point where the tip is shown
	 * @param hasPointer   specifies if the tip has a pointer
	 * @param passive      {@code true} if the tip should not take focus and should not be disposed
	 *                     on focus loss or Escape
	 */
	public TosChartBalloonTipController(BalloonTip tip, JComponent owner, JComponent focusOwner,
			boolean autofix, Point point, boolean hasPointer, boolean passive)
	{
		// The shown point is captured once, so the supplier always returns the same location.
		super(tip, owner, focusOwner, autofix, () -> point, hasPointer);
		installBalloonTipListeners(passive);
	}

	/**
	 * Non-passive tips take focus and are disposed on losing it or on Escape. Passive tips can't
	 * take focus, so neither trigger fires.
	 */
	private void installBalloonTipListeners(boolean passive) {
		if (passive) {
			wnd.setFocusable(false);
			wnd.setFocusableWindowState(false);
		} else {
			wnd.setFocusable(true);
			wnd.setFocusableWindowState(true);
			wnd.addWindowFocusListener(new WindowAdapter() {
				@Override public void windowLostFocus(WindowEvent e) {
					dispose();
				}
			});
			wnd.addKeyListener(new KeyAdapter() {
				@Override public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
						dispose();
				}
			});
		}
	}

	/**
	 * Left empty without calling super, so the base class installs none of its own listeners
	 * through this method.
	 */
	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
		uninstallWindowListeners();
	}

	@Override
	protected void installWindowListeners() {
		// Installs at most once while windowAncestor is set. If the owner has no window yet,
		// nothing is installed and a later call can retry.
		if (windowAncestor == null) {
			windowAncestor = SwingUtilities.getWindowAncestor(owner);
			if (windowAncestor != null) {
				windowAncestor.addComponentListener(windowMovementTracker);
				windowAncestor.addWindowListener(windowListener);
				// The click-outside watcher is global and sees every mouse event in the
				// application. It is added only for info and help tips.
				if (wnd instanceof InfoBalloonTip || wnd instanceof HelpBalloonTip)
			        Toolkit.getDefaultToolkit().addAWTEventListener(clickOnEmptySpaceWatcher, MouseEvent.MOUSE_EVENT_MASK);
			}
		}
	}
	
	protected void uninstallWindowListeners() {
		if (windowAncestor != null) {
			windowAncestor.removeComponentListener(windowMovementTracker);
			windowAncestor.removeWindowListener(windowListener);
		}
        // Removed unconditionally. Removing a listener that was never added has no effect.
        Toolkit.getDefaultToolkit().removeAWTEventListener(clickOnEmptySpaceWatcher);
	}
	
    /**
     * When the owner's window moves, an autofix tip is moved back to lastPos. Any other tip is
     * disposed.
     */
    private final ComponentListener windowMovementTracker = new ComponentAdapter() {
		@Override public void componentMoved(ComponentEvent e) {
			if (autofix)
				adjustPopup(lastPos);
			else
				dispose();
		}
    };

	private final WindowAdapter windowListener = new WindowAdapter() {
		@Override public void windowClosed(WindowEvent e) {
			dispose();
		}
	};

    /**
     * Only a press outside the tip's on-screen bounds disposes it. Releases and clicks are
     * ignored.
     */
    private final AWTEventListener clickOnEmptySpaceWatcher = new AWTEventListener() {
    	@Override public void eventDispatched(AWTEvent event) {
    		if (event instanceof MouseEvent) {
    			MouseEvent evt = (MouseEvent) event;
    			if (evt.getID() == MouseEvent.MOUSE_PRESSED)
	    			if (!wnd.getBounds().contains(evt.getLocationOnScreen()))
	    				dispose();
    		}
    	}
    };

}
