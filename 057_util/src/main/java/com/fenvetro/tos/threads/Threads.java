package com.fenvetro.tos.threads;

import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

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

    /**
     * Calls the listener once on the event dispatch thread after {@code delay} milliseconds.
     *
     * @return the started timer, which stopping cancels the call
     */
    public static Timer invokeLater(int delay, ActionListener listener) {
        Timer timer = new Timer(delay, listener).setRepeats(false);
        timer.start();
        return timer;
    }

    /**
     * Runs the task on the event dispatch thread and waits until it has run; on that thread it
     * runs at once.
     *
     * @throws InvocationTargetException when the task throws
     */
    public static void invokeAndWait(Runnable task) throws InterruptedException, InvocationTargetException {
        if (SwingUtilities.isEventDispatchThread())
            task.run();
        else
            SwingUtilities.invokeAndWait(task);
    }

    /**
     * Returns whether the caller runs on the event dispatch thread.
     */
    public static boolean checkThread() {
        return SwingUtilities.isEventDispatchThread();
    }
}
