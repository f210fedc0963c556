/*
 * Builds a menu item for sharing an alert as an alert template. It returns null, meaning no item,
 * when there is no alert or when the alert is a portfolio, drawing or calendar-event alert.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigMenuItemBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.AlertTemplateSharedConfigBuilder;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;

import javax.swing.JMenuItem;

public class AlertShareActionItem extends AbstractActionItem {

    public AlertShareActionItem() {
        super("");
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        ContextDescriptor cd = action_context.getContextDescriptor();
        OrderDataNode alert = AlertActionItem.getAlert(action_context);
        if (alert == null) {
            return null;
        }
        AlertField alertField = alert.getAlertField();
        if (alertField.isPortfolio()) {
            return null;
        }
        if (alertField.isDrawing()) {
            return null;
        }
        if (alertField.isCalendarEvent()) {
            return null;
        }
        // The builder gets a supplier returning the captured alert, so the template is built from
        // this alert whenever the supplier is called.
        return ShareConfigMenuItemBuilder.buildMenuItem(cd,
            new AlertTemplateSharedConfigBuilder(SharedConfigType.ALERT_TEMPLATE, () -> alert), true);
    }
}
