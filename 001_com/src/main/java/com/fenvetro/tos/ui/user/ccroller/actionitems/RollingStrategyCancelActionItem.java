/*
 * Cancels the single selected rolling strategy through OrderAgent after the user confirms a
 * warning dialog. The menu item is enabled only when the strategy reports it can be cancelled,
 * OrderAgent allows cancelling it, and on-demand mode supports strategies.
 */
package com.fenvetro.tos.ui.user.ccroller.actionitems;

import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;

import java.util.Collections;

public final class RollingStrategyCancelActionItem extends RollingStrategyActionItem {
    /**
     * Registers this action item
     *
     * @param context a context to which action is registered.
     */
    public static void register(ContextDescriptor context) {
        // The new instance is not stored; register relies only on the constructor call.
        new RollingStrategyCancelActionItem(context);
    }

    private RollingStrategyCancelActionItem(ContextDescriptor context) {
        super(NAME, RollingStrategyActionItem.ROLLING_STRATEGY_CANCEL, context);
    }

    public void executeAction(ActionContext actionContext) {
        // Any dialog result other than 0 returns at once, and the strategy is left untouched.
        if (Dialogs.showOption(null, CANCEL_ALERT, Dialogs.WARNING_TITLE, 0, 3, null, null, 0) != 0) {
            return;
        }
        // The get(0) relies on the exactly-one-strategy selection that createActionMenu requires
        // before the item exists.
        OrderAgent.cancelOrderStrategies(actionContext.getContextDescriptor(), Collections.singletonList(actionContext.getOrderStrategies().get(0)));
    }

    protected boolean isEnabledFor(ActionContext actionContext, OrderStrategy strategy) {
        return strategy.canBeCancelled() &&
                OrderAgent.canCancelStrategy(actionContext.getContextDescriptor(),  strategy) &&
                isEnabled(actionContext);
    }

    /**
     * Static fields are set when the class is initialized, before register can build an instance,
     * so NAME is ready when the constructor passes it to super.
     */
    private static final String NAME = LocalizerHook.getString_u("userbase.ccroller.actionitems.RollingStrategyCancelActionItem.Name", "Cancel rolling strategy");

    private static final String CANCEL_ALERT = LocalizerHook.getString_u("userbase.ccroller.actionitems.RollingStrategyCancelActionItem.CancelAlert",
        "Do you really want to cancel this rolling strategy?");
}
