/*
 * Checks at runtime whether a caller is on the Swing event dispatch thread, or off it, and logs an
 * error with a stack trace when the expectation fails. Both checks share one remembered thread. A
 * passing check records the dispatch thread, so later calls on that same thread return at once
 * without asking Swing again.
 */
package com.fenvetro.tos.gui.util;

import com.fenvetro.logging.Logging;

import javax.swing.SwingUtilities;

public class EventDispatchThreadUtil {
    private static final Logging log = Logging.getLogging(EventDispatchThreadUtil.class);

    public static boolean ignoreThreadCheck;
    public static boolean isUnitTest;

    /**
     * Set only by updateAWTThread or by the first unit-test call, and compared by identity against
     * the calling thread.
     */
    private static Thread last_event_dispatch_thread;

    public static void checkEventDispatchThread() {
        if (Thread.currentThread() == last_event_dispatch_thread) {
            return;
        }
        if (ignoreThreadCheck) {
            return;
        }
        if (isUnitTest) {
            // In unit-test mode the first caller is adopted as the dispatch thread, so any later
            // caller on another thread is treated as an error.
            if (last_event_dispatch_thread != null) {
                throw new IllegalStateException(
                    "Method that is supposed to be called from event dispatch thread is called from different threads during unit test!");
            }
            last_event_dispatch_thread = Thread.currentThread();
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            updateAWTThread(log);
        } else {
            log.error("Invocation outside of EventDispatchThread in " + Thread.currentThread(),
                new Exception("Stacktrace"));
        }
    }

    private static void updateAWTThread(Logging log) {
        if (last_event_dispatch_thread != null) {
            log.info("EventDispatchThread changed from " + last_event_dispatch_thread +
                " to " + Thread.currentThread(), null);
        }
        last_event_dispatch_thread = Thread.currentThread();
    }

    public static void checkNotEventDispatchThread() {
        if (ignoreThreadCheck) {
            return;
        }
        // The remembered thread is refreshed first, so a replaced AWT thread is not mistaken for
        // the old one.
        if (SwingUtilities.isEventDispatchThread() && Thread.currentThread() != last_event_dispatch_thread) {
            updateAWTThread(log); // AWT thread has really changed
        }
        if (Thread.currentThread() == last_event_dispatch_thread) {
            log.error("Invocation inside of EventDispatchThread", new Exception("Stacktrace"));
        }
    }
}
