/*
 * Registers with the event model so that each alert it sets is passed on through the inherited
 * fireAlertSetted.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.ui.user.alert.dialog.common.AlertListenerWrapper;

public class EventAlertListenerWrapper extends AlertListenerWrapper {
    public EventAlertListenerWrapper(EventAlertModel model) {
        model.addAlertListener(this::fireAlertSetted);
    }
}
