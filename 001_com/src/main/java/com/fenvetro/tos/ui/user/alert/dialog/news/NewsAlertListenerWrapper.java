/*
 * Relays each alert that NewsAlertModel reports as set to the base wrapper's listeners through
 * fireAlertSetted.
 */
package com.fenvetro.tos.ui.user.alert.dialog.news;

import com.fenvetro.tos.ui.user.alert.dialog.common.AlertListenerWrapper;

public class NewsAlertListenerWrapper extends AlertListenerWrapper {

    public NewsAlertListenerWrapper(NewsAlertModel model) {
        model.addAlertListener(this::fireAlertSetted);
    }

}
