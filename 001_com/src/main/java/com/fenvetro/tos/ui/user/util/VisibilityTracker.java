/*
 * Tracks whether a component is actually on screen and publishes the result into the context
 * descriptor under VisibilityStatus.KEY and IS_SUBSCRIBED. Each tracker listens to the component's
 * hierarchy and, if the descriptor holds a detached frame, to that frame's window events. These
 * listeners call updateStatus, which recomputes visibility and moves through a three-state
 * machine. Going hidden with a positive delay first enters INVISIBLE_SUBSCRIBED and starts a
 * one-shot Swing timer, which drops the status to INVISIBLE_UNSUBSCRIBED unless the component
 * shows again first. The instance is never returned, so only its listeners reach it, and close
 * detaches them.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Timer;

import org.jetbrains.annotations.Nullable;

public final class VisibilityTracker implements AutoCloseable {
    /**
     * Delay in milliseconds, taken from the system property VisibilityTracker.keepSubscriptionTime
     * in seconds (60 when unset) times 1000, so 60 gives 60000.
     */
    static final int DEFAULT_UNSUBSCRIBE_DELAY = Integer.getInteger("VisibilityTracker.keepSubscriptionTime", 60) * 1000;

    private static final Logging log = Logging.getLogging(VisibilityTracker.class);

    private final ContextDescriptor cd;
    private final Component component;
    private final boolean trackOnce;
    @Nullable
    private final Frame frame;
    private final VisibilityTrackerLogFormatter logFormatter;
    @Nullable
    private final Timer timer;

    /**
     * Replaced by initStatus before the constructor returns; each update also records it as the
     * previous status.
     */
    private VisibilityStatus status = VisibilityStatus.VISIBLE;

    private final CommonListener commonListener = new CommonListener();

    private VisibilityTracker(ContextDescriptor cd, Component component, boolean trackOnce, int unsubscribeDelay) {
        this.cd = cd;
        this.component = component;
        this.trackOnce = trackOnce;
        // Both keys are bound before initStatus writes them through setStatus.
        cd.bind(VisibilityStatus.KEY);
        cd.bind(VisibilityStatus.IS_SUBSCRIBED);
        this.frame = DetachedFrame.KEY.getValue(cd);

        this.logFormatter = new VisibilityTrackerLogFormatter(this);

        // A delay of zero or less means no timer, so hiding goes straight to
        // INVISIBLE_UNSUBSCRIBED; one-time trackers always pass 0.
        if (unsubscribeDelay > 0) {
            this.timer = new Timer(unsubscribeDelay, this::timerActed);
            this.timer.setRepeats(false);
        } else {
            this.timer = null;
        }

        component.addHierarchyListener(commonListener);
        if (frame != null) {
            frame.addWindowListener(commonListener);
        }

        // The initial status is VISIBLE or INVISIBLE_UNSUBSCRIBED, never the timed middle state.
        // For a one-time tracker whose component is already visible, this call closes the tracker
        // immediately.
        StatusUpdateInfo initInfo = initStatus();
        log.debug(logFormatter.formatStarted(unsubscribeDelay, initInfo));
    }

    @Override
    public void close() {
        if (frame != null) {
            frame.removeWindowListener(commonListener);
        }
        component.removeHierarchyListener(commonListener);
        // Stopping a pending timer keeps a later expiry from writing INVISIBLE_UNSUBSCRIBED after
        // tracking has ended.
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }
    }

    public static void hook(ContextDescriptor cd, Component component) {
        hook(cd, component, DEFAULT_UNSUBSCRIBE_DELAY);
    }

    public static void hook(ContextDescriptor cd, Component component, int unsubscribeDelay) {
        new VisibilityTracker(cd, component, false, unsubscribeDelay);
    }

    public static void hookOneTimeTracker(ContextDescriptor cd, Component component) {
        new VisibilityTracker(cd, component, true, 0);
    }

    private void stopTracking(String caller) {
        close();
        log.debug(logFormatter.formatStopped(caller));
    }

    /**
     * Runs on the Swing event thread. The timer starts only on the VISIBLE-to-hidden transition
     * and stops when the component reappears, so reaching here means the component stayed hidden
     * for the whole delay.
     */
    private void timerActed(ActionEvent e) {
        VisibilityStatus oldStatus = status;
        setStatus(VisibilityStatus.INVISIBLE_UNSUBSCRIBED);
        log.debug(logFormatter.formatTimerActed(oldStatus));
    }

    private void setStatus(VisibilityStatus status) {
        this.status = status;

        VisibilityStatus.KEY.setValue(cd, status);
        // IS_SUBSCRIBED is derived from the status, so both keys are written together.
        VisibilityStatus.IS_SUBSCRIBED.setValue(cd, status.isSubscribed());

        // when 'trackOnce' and component become visible - auto close tracker
        if (trackOnce && status == VisibilityStatus.VISIBLE) {
            stopTracking("");
        }
    }

    private StatusUpdateInfo initStatus() {
        StatusUpdateInfo updateInfo = new StatusUpdateInfo("", null);
        calculateComponentVisibility(updateInfo);
        setStatus(updateInfo.isComponentVisible ? VisibilityStatus.VISIBLE : VisibilityStatus.INVISIBLE_UNSUBSCRIBED);
        return updateInfo;
    }

    private void updateStatus(String caller) {
        StatusUpdateInfo updateInfo = new StatusUpdateInfo(caller, status);
        calculateComponentVisibility(updateInfo);
        // Only real transitions call setStatus. A visible component that stays visible, or a
        // hidden one that stays hidden, leaves the keys untouched, but the update is still logged.
        switch (status) {
        case VISIBLE:
            if (!updateInfo.isComponentVisible) {
                if (timer != null) {
                    setStatus(VisibilityStatus.INVISIBLE_SUBSCRIBED);
                    timer.start();
                } else {
                    setStatus(VisibilityStatus.INVISIBLE_UNSUBSCRIBED);
                }
            }
            break;
        case INVISIBLE_SUBSCRIBED:
            if (updateInfo.isComponentVisible) {
                if (timer != null && timer.isRunning()) {
                    timer.stop();
                }
                setStatus(VisibilityStatus.VISIBLE);
            }
            break;
        case INVISIBLE_UNSUBSCRIBED:
            if (updateInfo.isComponentVisible) {
                setStatus(VisibilityStatus.VISIBLE);
            }
            break;
        default:
        }
        log.debug(logFormatter.formatStatusUpdated(updateInfo));
    }

    private void calculateComponentVisibility(StatusUpdateInfo info) {
        if (!component.isShowing()) {
            // = minimized/closed/invisible or not added to desktop
            info.isComponentVisible = false;
        } else if (frame != null && isMinimized(frame)) {
            // force check
            info.isWindowMinimized = true;
            // A showing component inside an iconified detached frame counts as hidden;
            // isWindowMinimized is set only on this branch and feeds the log.
            info.isComponentVisible = false;
        } else {
            info.isComponentVisible = true;
        }
    }

    private static boolean isMinimized(Frame frame) {
        // ICONIFIED is a bit in the extended state, so it is masked rather than compared; a frame
        // that is both maximized and iconified still matches.
        return (frame.getExtendedState() & Frame.ICONIFIED) != 0;
    }

    Component getComponent() {
        return component;
    }

    @Nullable
    Frame getFrame() {
        return frame;
    }

    boolean isTrackOnce() {
        return trackOnce;
    }

    VisibilityStatus getStatus() {
        return status;
    }

    private class CommonListener extends WindowAdapter implements HierarchyListener {

        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            // Only changes in showing state trigger an update; other hierarchy changes are
            // ignored.
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                updateStatus("");
            }
        }

        @Override
        public void windowIconified(WindowEvent e) {
            updateStatus("wMin");
        }

        @Override
        public void windowDeiconified(WindowEvent e) {
            updateStatus("wRst");
        }

        @Override
        public void windowClosed(WindowEvent e) {
            // Closing the frame ends tracking and leaves the last published status in the
            // descriptor.
            stopTracking("wCls");
        }

    }

    /**
     * Scratch record for one visibility check, filled by calculateComponentVisibility and then
     * read for the status decision and the log line; previousStatus is null for the initial check.
     */
    static class StatusUpdateInfo {
        public final String caller;
        @Nullable
        public final VisibilityStatus previousStatus;
        public boolean isWindowMinimized;
        public boolean isComponentVisible;

        public StatusUpdateInfo(String caller, @Nullable VisibilityStatus previousStatus) {
            this.caller = caller;
            this.previousStatus = previousStatus;
        }
    }

}
