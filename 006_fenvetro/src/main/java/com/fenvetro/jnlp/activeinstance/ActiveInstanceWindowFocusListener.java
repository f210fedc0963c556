package com.fenvetro.jnlp.activeinstance;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Makes this instance the active one when the window gains focus.
 */
public class ActiveInstanceWindowFocusListener implements WindowFocusListener {

    @Override
    public void windowGainedFocus(WindowEvent e) {
        ActiveInstance.getInstance().markActive();
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        // the mark stays until another instance takes it
    }
}
