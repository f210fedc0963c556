package com.fenvetro.tos.threads;

import java.awt.event.ActionListener;

/**
 * The client's entry points for work on its threads.
 */
public class Threads {

    private Threads() {
    }

    /**
     * Creates a stopped timer that calls the listener on the event dispatch thread every
     * {@code delay} milliseconds once started.
     */
    public static Timer createTimer(int delay, ActionListener listener) {
        return new Timer(delay, listener);
    }
}
