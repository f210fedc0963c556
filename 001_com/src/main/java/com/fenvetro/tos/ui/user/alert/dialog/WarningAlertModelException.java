package com.fenvetro.tos.ui.user.alert.dialog;

/**
 * Thrown on sending an alert to report a warning without invalidating the model state.
 */
public class WarningAlertModelException extends Exception {
    /**
     * Thrown from onSend before any alert is collected, verified or sent.
     */
    public WarningAlertModelException(final String message) {
        super(message);
    }
}
