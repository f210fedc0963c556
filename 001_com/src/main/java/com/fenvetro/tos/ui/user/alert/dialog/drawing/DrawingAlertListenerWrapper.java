/*
 * Forwards each alert reported by a drawing alert model to this wrapper's alert listener by
 * registering fireAlertSetted with the model.
 */
package com.fenvetro.tos.ui.user.alert.dialog.drawing;

import com.fenvetro.tos.ui.user.alert.dialog.common.AlertListenerWrapper;

public class DrawingAlertListenerWrapper extends AlertListenerWrapper {
    public DrawingAlertListenerWrapper(DrawingAlertModel model) {
        model.addAlertListener(this::fireAlertSetted);
    }
}
