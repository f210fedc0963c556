/*
 * Rejects every alert whose field is TIME before calling the subclass's checkAlert, so subclasses
 * never see those alerts.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertField;

public abstract class AlertBookFilter {
    public boolean accept(AlertData alert) {
        return alert.getField() != AlertField.TIME && checkAlert(alert);
    }

    protected abstract boolean checkAlert(AlertData alert);
}
