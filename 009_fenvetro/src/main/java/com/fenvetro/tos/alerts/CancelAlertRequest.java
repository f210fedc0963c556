/*
 * Carries the id of an alert to cancel, plus notification details, as a serializable request
 * object; AlertManagementService.cancelAlert takes it.
 */
package com.fenvetro.tos.alerts;

import java.io.Serializable;

public class CancelAlertRequest implements Serializable {
    private static final long serialVersionUID = 6882628854412585015L;

    private long alertId;
    /**
     * Starts as fresh default details, and the setter refuses null, so the getter stays non-null.
     */
    private NotificationDetails notificationDetails = new NotificationDetails();

    public long getAlertId() {
        return alertId;
    }

    public void setAlertId(long alertId) {
        this.alertId = alertId;
    }

    public NotificationDetails getNotificationDetails() {
        return notificationDetails;
    }

    public void setNotificationDetails(NotificationDetails notificationDetails) {
        if (notificationDetails == null)
            throw new IllegalArgumentException("NotificationDetails can't be null");
        this.notificationDetails = notificationDetails;
    }

    @Override
    public String toString() {
        // Prints only alertId; the notification details are left out.
        return "CancelAlertRequest{alertId=" + alertId + '}';
    }
}
