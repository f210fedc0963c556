/*
 * Fallback inactivity detector built on AWT. It records the time of the last key, mouse, motion or
 * wheel event the toolkit dispatches. It also polls the pointer position every five seconds, so
 * pointer movement outside the application's windows counts as well. getUserInactivityInterval
 * returns the milliseconds since the last recorded moment; the constructor starts both sources and
 * stamps the current time.
 */
package com.fenvetro.tos.ui.inactivity;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;

import java.awt.AWTEvent;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.time.Duration;

class JavaInactivityDetector implements UserInactivityDetector {

    private static final long MOUSE_TRACKING_INTERVAL = Duration.ofSeconds(5).toMillis();

    /**
     * This field initializer runs before the constructor body. The first tick compares against a
     * null lastMouseLocation, so any readable position counts as activity once.
     */
    private final Timer mouseTrackingTimer = Threads.createTimer((int) MOUSE_TRACKING_INTERVAL, e -> {
        Point mouseLocation = getMouseLocation();
        if (mouseLocation != null && !mouseLocation.equals(this.lastMouseLocation)) {
            eventOccurred(System.currentTimeMillis());
            lastMouseLocation = mouseLocation;
        }
    });

    private Point lastMouseLocation;
    private final AWTEventListener inputEventListener;
    private long lastUserActiveTimestamp;

    public JavaInactivityDetector() {
        mouseTrackingTimer.start();

        // Uses the event's own getWhen timestamp rather than the time the listener runs.
        inputEventListener = event -> eventOccurred(((InputEvent) event).getWhen());

        Toolkit tk = Toolkit.getDefaultToolkit();
        long inputEventMask =
                AWTEvent.KEY_EVENT_MASK
                        | AWTEvent.MOUSE_EVENT_MASK
                        | AWTEvent.MOUSE_MOTION_EVENT_MASK
                        | AWTEvent.MOUSE_WHEEL_EVENT_MASK;
        tk.addAWTEventListener(inputEventListener, inputEventMask);

        eventOccurred(System.currentTimeMillis());
    }

    private void eventOccurred(long when) {
        lastUserActiveTimestamp = when;
    }

    private Point getMouseLocation() {
        PointerInfo pointerInfo = MouseInfo.getPointerInfo();
        return pointerInfo != null ? pointerInfo.getLocation() : null;
    }

    @Override
    public long getUserInactivityInterval() {
        return System.currentTimeMillis() - lastUserActiveTimestamp;
    }
}
