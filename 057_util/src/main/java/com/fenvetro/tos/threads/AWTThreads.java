package com.fenvetro.tos.threads;

import java.awt.event.ActionListener;

/**
 * Work on the AWT event dispatch thread.
 */
public class AWTThreads {

    private AWTThreads() {
    }

    /**
     * Creates a stopped timer that calls the listener on the event dispatch thread every
     * {@code delay} milliseconds once started.
     */
    public static Timer createTimer(int delay, ActionListener listener) {
        return new Timer(delay, listener);
    }
}
