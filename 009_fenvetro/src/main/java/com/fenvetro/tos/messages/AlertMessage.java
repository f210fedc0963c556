/*
 * Wraps an alert update with optional text and two flags, addressed either to the alert's user or,
 * for admin alerts, to everyone. The shorter constructors fill in null text and false flags.
 * Whether the alert is an admin alert decides both the user id given to the base class and the
 * broadcast answer.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.AlertData;

/**
 * The {@code AlertMessage} is an update to an alert status. This could be a newly
 * created alert, a modified one, or a cancelled alert.
 */
public class AlertMessage extends UserMessageBase {
    private static final long serialVersionUID = 6056795785631638518L;
    private final AlertData alert;
    private final String text;
    private final boolean notificationNeeded;
    private final boolean expirationReminder;

    /**
     * Delegates with null text and both flags false.
     */
    public AlertMessage(AlertData alert) {
        this(alert, null, false);
    }

    public AlertMessage(AlertData alert, String text, boolean notificationNeeded) {
        this(alert, text, notificationNeeded, false);
    }

    public AlertMessage(AlertData alert, String text, boolean notificationNeeded, boolean expirationReminder) {
        // Passes user id 0 for admin alerts, matching isBroadcastMessage; a null alert fails here
        // with NullPointerException.
        super(alert.isAdminAlert() ? 0 : alert.getUserId()); // admin alerts are broadcasted
        this.alert = alert;
        this.text = text;
        this.notificationNeeded = notificationNeeded;
        this.expirationReminder = expirationReminder;
    }

    public AlertData getAlert() {
        return alert;
    }

    public String getText() {
        return text;
    }

    public boolean isNotificationNeeded() {
        return notificationNeeded;
    }

    public boolean isExpirationReminder() {
        return expirationReminder;
    }

    @Override
    public String toString() {
        // Text is appended only when it is non-null, so the one-argument constructor yields no
        // trailing text.
        return "AlertMSG(AL#" + alert.getAlertId() + " for O#" + alert.getOrderIDs() +
                " and U#" + alert.getUserId() + "<" +
                alert.getVersion() + "> " + alert.getStatus() + (text != null ? " " + text : "") + ")";
    }

    public boolean isBroadcastMessage() {
        return alert.isAdminAlert();
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.ALERT_MANAGEMENT;
    }
}
