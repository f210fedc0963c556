/*
 * Menu action that cancels an alert through the context's AlertCentral. It is offered when an
 * AlertCentral exists and the alert has a positive ticket id. It is enabled only if, in addition,
 * the context is not in on-demand mode and AlertCentral allows cancelling that ticket. The menu
 * entry gets a cancel icon.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import javax.swing.JMenuItem;

public class AlertCancelActionItem extends AlertActionItem {
    public AlertCancelActionItem() {
        super(ACTION_NAME, null, null);
    }

    protected boolean isAvailableFor(ActionContext action_context, Composite<?> proxy) {
        AlertCentral ac = AlertCentral.lookup(action_context.getContextDescriptor());
        OrderDataNode alert = getAlert(proxy);
        // A ticket id of zero or below makes the action unavailable.
        if (ac != null && alert != null && alert.getTicketId() > 0) {
            return true;
        }
        return false;
    }

    protected boolean isEnabledFor(ActionContext action_context, Composite<?> proxy) {
        if (OnDemandModeProperty.KEY.isOnDemand(action_context.getContextDescriptor())) {
            return false;
        }
        AlertCentral ac = AlertCentral.lookup(action_context.getContextDescriptor());
        OrderDataNode alert = getAlert(proxy);
        if (ac != null && alert != null && alert.getTicketId() > 0) {
            return ac.isCanCancelAlert(alert.getTicketId());
        }
        return false;
    }

    public JMenuItem createActionMenu(ActionContext action_context) {
        JMenuItem menu = super.createActionMenu(action_context);
        if (menu != null) {
            menu.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.CANCEL));
        }
        return menu;
    }

    /**
     * Being static, this is resolved at class initialization, before any constructor passes it to
     * super.
     */
    private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.util.AlertCancelActionItem.ActionName",
        "Cancel alert");

    public void executeAction(ActionContext action_context) {
        AlertCentral ac = AlertCentral.lookup(action_context.getContextDescriptor());
        OrderDataNode alert = getAlert(action_context);
        // The same three checks are repeated here because execution reads the alert from the
        // action context rather than from the composite given to the checks.
        if (ac != null && alert != null && alert.getTicketId() > 0) {
            ac.cancelAlert(alert.convertAsAlert());
        }
    }
}
