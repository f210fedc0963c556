/*
 * Context action that replaces an active alert by building a new alert modeled on it.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.util.AlertEditableActionItem;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;

public class AlertReplaceActionItem extends AlertEditableActionItem {
    public AlertReplaceActionItem() {
        super(ACTION_NAME);
    }

    @Override
    protected boolean isEnabledFor(ActionContext actionContext, Composite<?> composite) {
        return isAlertActive(actionContext, composite) && isAlertEditingAllowed(actionContext, composite);
    }

    @Override
    protected OrderDataNode createNewAlert(OrderDataNode alert) {
        return createReplacingAlert(alert);
    }

    /**
     * Copies the alert through the factory and returns null if that fails. Otherwise the copy gets
     * a fixed price, a ticket id of 0, and the original's alert id as its reference.
     */
    public static OrderDataNode createReplacingAlert(OrderDataNode alert) {
        OrderDataNode result = OrderDataNodeFactory.createNewSimilarOrderAsAlert(alert);
        if (result != null) {
            result.setPriceFixed(true);
            result.setTicketId(0);
            // the replacing alert refers to the original one
            result.setRefOrderId(alert.convertAsAlert().getAlertId());
        }
        return result;
    }

    private static final String ACTION_NAME =
            LocalizerHook.getString_u("userbase.alert.AlertReplaceActionItem.ActionName", "Replace alert");
}
