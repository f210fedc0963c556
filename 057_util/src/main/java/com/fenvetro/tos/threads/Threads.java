package com.fenvetro.tos.threads;

import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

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

    /**
     * Runs the task on the event dispatch thread after the events already queued there.
     */
    public static void invokeLater(Runnable task) {
        SwingUtilities.invokeLater(task);
    }
}
