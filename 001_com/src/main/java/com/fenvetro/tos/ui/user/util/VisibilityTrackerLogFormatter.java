/*
 * Builds compact debug lines for a VisibilityTracker, where the prefixes S, F, T and U mark start,
 * stop, timer expiry and status update. Every line carries the component's class name and hash
 * code, computed once, followed by frame, delay and update flags and the tracker's status at the
 * time of the call.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.user.MainDetachedFrame;

import java.awt.Frame;

import org.jetbrains.annotations.Nullable;

class VisibilityTrackerLogFormatter {
    private final VisibilityTracker tracker;
    private final String componentLog;

    /**
     * The tracker assigns its component before creating this formatter, so the cached id comes
     * from the real component.
     */
    public VisibilityTrackerLogFormatter(VisibilityTracker tracker) {
        this.tracker = tracker;
        componentLog = formatObjectId(tracker.getComponent());
    }

    public String formatStarted(int unsubscribeDelay, VisibilityTracker.StatusUpdateInfo initInfo) {
        return "S:" + formatTrackOnce() + ' ' + componentLog
            + formatFrameNoTitle() + formatDelay(unsubscribeDelay) + formatUpdateInfo(initInfo)
            + formatStatus(tracker.getStatus());
    }

    public String formatStopped(String caller) {
        // An empty caller adds nothing; "wCls" gives ";wCls".
        String callerLog = !caller.isEmpty() ? ';' + caller : "";
        return "F:" + formatTrackOnce() + ' ' + componentLog
            + formatFrame() + callerLog;
    }

    public String formatTimerActed(VisibilityStatus previousStatus) {
        return "T: " + componentLog + formatStatus(tracker.getStatus(), previousStatus);
    }

    public String formatStatusUpdated(VisibilityTracker.StatusUpdateInfo updateInfo) {
        return "U: " + componentLog + formatUpdateInfo(updateInfo) + formatStatus(tracker.getStatus(), updateInfo.previousStatus);
    }

    private static String formatObjectId(@Nullable Object obj) {
        if (obj == null) {
            return "null";
        }
        return obj.getClass().getSimpleName() + '_' + obj.hashCode();
    }

    private String formatFrame() {
        return formatFrame(true);
    }

    private String formatFrameNoTitle() {
        return formatFrame(false);
    }

    private String formatFrame(boolean addFrameTitle) {
        Frame frame = tracker.getFrame();
        if (frame == null) {
            return " (frame=null)";
        }
        // The main detached frame adds nothing to the line.
        if (frame instanceof MainDetachedFrame) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" (");
        sb.append(formatObjectId(frame));
        if (addFrameTitle) {
            // A DetachedFrame logs its short title; any other frame logs its full title.
            String title = frame instanceof DetachedFrame ? ((DetachedFrame) frame).getShortTitle() : frame.getTitle();
            sb.append(" \"").append(title).append('"');
        }
        sb.append(')');
        return sb.toString();
    }

    private String formatTrackOnce() {
        return tracker.isTrackOnce() ? "once" : "";
    }

    private String formatDelay(int unsubscribeDelay) {
        // The delay is logged only when it differs from the default and the tracker is not
        // one-time, so a hook with 5000 logs ";d=5000".
        return unsubscribeDelay != VisibilityTracker.DEFAULT_UNSUBSCRIBE_DELAY && !tracker.isTrackOnce() ? ";d=" + unsubscribeDelay : "";
    }

    private static String formatStatus(VisibilityStatus status) {
        String statusCode;
        switch (status) {
        case VISIBLE:
            statusCode = "V";
            break;
        case INVISIBLE_SUBSCRIBED:
            statusCode = "IS";
            break;
        case INVISIBLE_UNSUBSCRIBED:
            statusCode = "I";
            break;
        default:
            statusCode = "(unknown)";
            break;
        }

        return ";s=" + statusCode;
    }

    private static String formatStatus(VisibilityStatus status, VisibilityStatus previousStatus) {
        // Appends "(*)" when the status changed, so a change from VISIBLE to INVISIBLE_SUBSCRIBED
        // logs ";s=IS(*)".
        return formatStatus(status) + (previousStatus != status ? "(*)" : "");
    }

    /**
     * Flags appear only when true, so caller "wMin" with a minimized window gives ";wMin;m=1".
     */
    private static String formatUpdateInfo(VisibilityTracker.StatusUpdateInfo info) {
        StringBuilder sb = new StringBuilder();
        if (!info.caller.isEmpty()) {
            sb.append(';').append(info.caller);
        }
        if (info.isComponentVisible) {
            sb.append(";v=1");
        }
        if (info.isWindowMinimized) {
            sb.append(";m=1");
        }
        return sb.toString();
    }

}
