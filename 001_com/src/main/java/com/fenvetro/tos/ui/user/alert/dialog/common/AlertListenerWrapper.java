/*
 * Holds at most one CommonAlertListener, which each setAlertListener call replaces, and forwards
 * an alert to it only when both the listener and the alert are non-null.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.data.AlertData;

public abstract class AlertListenerWrapper {
    private CommonAlertListener listener;

    public void setAlertListener(CommonAlertListener listener) {
        this.listener = listener;
    }

    protected void fireAlertSetted(AlertData alert) {
        if (listener != null && alert != null)
            listener.alertChanged(alert);
    }
}
