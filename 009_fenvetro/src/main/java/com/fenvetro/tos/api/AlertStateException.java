/*
 * Exception carrying an alert that is already not active; the alert is kept for getAlertData and
 * its ID goes into the message, so it must not be null.
 */
package com.fenvetro.tos.api;

import com.fenvetro.tos.data.AlertData;

/**
 * If alert was moved to non active state
 */
public class AlertStateException extends ApplicationException {
    private static final long serialVersionUID = -4835804727773046467L;

    private final AlertData alertData;

    public AlertStateException(AlertData alertData) {
        super("Alert is already not active: #" + alertData.getAlertId());
        this.alertData = alertData;
    }

    public AlertData getAlertData() {
        return alertData;
    }
}
