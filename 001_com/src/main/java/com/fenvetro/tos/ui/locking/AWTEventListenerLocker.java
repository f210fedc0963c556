/*
 * Temporarily re-registers every toolkit-wide AWT event listener with its key, mouse, mouse-motion
 * and mouse-wheel bits cleared, then later puts the saved originals back. lock() and unlock() both
 * start by removing all current listeners. lock() keeps the removed proxies in listenersToRestore,
 * and unlock() re-adds them with their saved masks, so unlock() must only be called after lock()
 * on the same instance.
 */
package com.fenvetro.tos.ui.locking;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.AWTEventListenerProxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Strips key and mouse events from all AWTEventListeners of AWT Toolkit.
 * Allows restoring of the original listeners.
 */
class AWTEventListenerLocker {
    /**
     * The original listeners and their full masks, as captured by the last lock(); null before
     * lock() and after unlock().
     */
    private List<AWTEventListenerProxy> listenersToRestore;

    public void lock() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        List<AWTEventListenerProxy> allListeners = removeAllListeners(toolkit);
        allListeners.forEach(l -> {
            AWTEventListener listener = l.getListener();
            long eventMask = l.getEventMask();
            long noInputEvents = AWTEvent.KEY_EVENT_MASK |
                    AWTEvent.MOUSE_MOTION_EVENT_MASK |
                    AWTEvent.MOUSE_EVENT_MASK |
                    AWTEvent.MOUSE_WHEEL_EVENT_MASK;
            // Example: a listener registered for KEY_EVENT_MASK | FOCUS_EVENT_MASK is re-added
            // with only FOCUS_EVENT_MASK, so it keeps receiving focus events.
            eventMask &= ~noInputEvents;
            toolkit.addAWTEventListener(listener, eventMask);
        });

        listenersToRestore = allListeners;
    }

    public void unlock() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Clears the reduced-mask registrations that lock() made before the originals are
        // restored, so no listener stays registered under both masks.
        removeAllListeners(toolkit);
        listenersToRestore.forEach(l -> toolkit.addAWTEventListener(l.getListener(), l.getEventMask()));

        listenersToRestore = null;
    }

    private List<AWTEventListenerProxy> removeAllListeners(Toolkit toolkit) {
        List<AWTEventListenerProxy> removedListeners = new ArrayList<>();
        for (AWTEventListener l : toolkit.getAWTEventListeners()) {
            // Toolkit.getAWTEventListeners returns AWTEventListenerProxy wrappers, which carry the
            // mask needed for the later re-registration.
            removedListeners.add((AWTEventListenerProxy) l);
            // Removal goes by the unwrapped listener, which drops it for every mask it was
            // registered with.
            toolkit.removeAWTEventListener(((AWTEventListenerProxy) l).getListener());
        }
        return removedListeners;
    }
}
