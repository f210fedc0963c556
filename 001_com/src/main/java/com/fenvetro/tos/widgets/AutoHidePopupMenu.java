package com.fenvetro.tos.widgets;

import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.Timer;

/**
 * While visible, periodically notifies its listener to hide it when the mouse is no longer over the menu
 * Uses global mouse tracking to ensure that we don't auto-hide between children
 */
public class AutoHidePopupMenu extends JPopupMenu {

    /**
     * Swing Timer delay in milliseconds.
     */
    private static final int CHECK_PERIOD = 100;

    private final Timer timer;

    public AutoHidePopupMenu(final AutoHideListener listener) {
        // A repeating Swing Timer, so the check runs on the event thread every 100 ms while the
        // menu is shown.
        timer = new Timer(CHECK_PERIOD, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // While the mouse is over the menu or its children, nothing happens. Otherwise the
                // listener is asked on every tick until the menu is hidden.
                if (GlobalMouseTracker.getMousePosition(AutoHidePopupMenu.this) != null)
                    return;

                listener.hideTriggered();
            }
        });
    }

    @Override
    public void setVisible(boolean b) {
        // The timer runs exactly while the menu is visible.
        super.setVisible(b);
        if (b)
            timer.start();
        else
            timer.stop();
    }

    public static interface AutoHideListener {
        void hideTriggered();
    }
}
