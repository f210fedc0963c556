/*
 * Serializable holder for a canceled flag and two optional times, used by both cancel and trigger
 * requests.
 */
package com.fenvetro.tos.alerts;

import java.io.Serializable;

public class NotificationDetails implements Serializable {
    private static final long serialVersionUID = 8393776212046865731L;

    private boolean alertCanceled;
    private Long lastNotificationTime;
    private Long eventTime;

    public boolean isAlertCanceled() {
        return alertCanceled;
    }

    public void setAlertCanceled(boolean alertCanceled) {
        this.alertCanceled = alertCanceled;
    }

    public Long getLastNotificationTime() {
        // Both time getters map an unset (null) value to 0, so callers never see null but also
        // cannot tell an unset time from an explicit 0.
        return lastNotificationTime == null ? 0 : lastNotificationTime;
    }

    public void setLastNotificationTime(Long lastNotificationTime) {
        this.lastNotificationTime = lastNotificationTime;
    }

    public Long getEventTime() {
        return eventTime == null ? 0L : eventTime;
    }

    public void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }
}
