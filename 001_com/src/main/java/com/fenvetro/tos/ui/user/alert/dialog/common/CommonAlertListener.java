/*
 * Callback contract notified with the new AlertData when an alert changes.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.data.AlertData;

public interface CommonAlertListener {
    public void  alertChanged(AlertData data);
}
