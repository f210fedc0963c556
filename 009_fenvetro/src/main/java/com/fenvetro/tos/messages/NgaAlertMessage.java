package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.AlertData;

public class NgaAlertMessage extends MessageBase {
    /**
     * Limits only the text shown by toString; getText still returns the full text.
     */
    private static final int MAX_TEXT_LENGTH_LOG = 20;
    private static final long serialVersionUID = 1L;
    private final AlertData alert;
    private final String text;
    private final boolean notificationNeeded;
    private final boolean expirationReminder;

    /**
     * Creates NGA AlertMessage, which is the same as common AlertMessage
     * but without userId. That results that this message will be sent
     * to all systems, who subscribed to this message's message category.
     * @param alert alert data
     * @param text alert text
     * @param notificationNeeded is notification needed
     * @param expirationReminder is expiration reminder
     */
    public NgaAlertMessage(AlertData alert, String text, boolean notificationNeeded, boolean expirationReminder) {
        super();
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

    public MessageCategory getMessageCategoryCoordinate() {
        // Addressed by category alone, since no user id reaches the base constructor.
        return MessageCategory.ALERT_DATA_MANAGEMENT;
    }

    @Override
    public String toString() {
        // The text is cut to at most MAX_TEXT_LENGTH_LOG characters. For example, a 50-character
        // text logs its first 20 characters, and a 5-character text logs whole. Null text adds
        // nothing.
        return "PartialAlertMSG(AL#" + alert.getAlertId() + " for O#" + alert.getOrderIDs() +
                " and U#" + alert.getUserId() + "<" +
                alert.getVersion() + "> " + alert.getStatus() +
                (text != null ? " " + text.substring(0, Math.min(MAX_TEXT_LENGTH_LOG, text.length())) : "") + ")";
    }
}
