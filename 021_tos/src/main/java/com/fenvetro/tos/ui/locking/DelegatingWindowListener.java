/*
 * Forwards each of the seven WindowListener callbacks, with the event unchanged, to the listener
 * passed at construction, adding no behavior of its own.
 */
package com.fenvetro.tos.ui.locking;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Service class, delegating all method calls to the some other instance of the {@link WindowListener}
 */
class DelegatingWindowListener implements WindowListener {

    private final WindowListener delegate;

    /**
     * The delegate is stored as given; if it is null, every callback throws NullPointerException.
     */
    public DelegatingWindowListener(WindowListener delegate) {
        this.delegate = delegate;
    }

    public void windowOpened(WindowEvent e) {
        delegate.windowOpened(e);
    }

    public void windowClosing(WindowEvent e) {
        delegate.windowClosing(e);
    }

    public void windowClosed(WindowEvent e) {
        delegate.windowClosed(e);
    }

    public void windowIconified(WindowEvent e) {
        delegate.windowIconified(e);
    }

    public void windowDeiconified(WindowEvent e) {
        delegate.windowDeiconified(e);
    }

    public void windowActivated(WindowEvent e) {
        delegate.windowActivated(e);
    }

    public void windowDeactivated(WindowEvent e) {
        delegate.windowDeactivated(e);
    }

}
