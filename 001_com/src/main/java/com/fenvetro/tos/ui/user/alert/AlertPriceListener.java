/*
 * Callback that AlertPrice invokes when the alert price changes.
 */
package com.fenvetro.tos.ui.user.alert;

public interface AlertPriceListener {
    void onAlertPriceChange();
}
