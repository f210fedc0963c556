/*
 * Base for action items that act on one selected order strategy. createActionMenu builds a menu
 * item only when exactly one strategy is selected and isAvailableFor passes. It then enables the
 * item according to the subclass's isEnabledFor. The three subclasses shown also fold the
 * on-demand check from isEnabled into their isEnabledFor.
 */
package com.fenvetro.tos.ui.user.ccroller.actionitems;

import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * The <code>RollingStrategyActionItem</code> is a base action item
 * for actions working with rolling strategies.
 */
public abstract class RollingStrategyActionItem extends AbstractActionItem {

    /**
     * Each of the three keys shares ActionGroup.STRATEGY and takes a distinct number, and each is
     * used by one subclass's constructor.
     */
    @NonNls
    public static final ActionKey ROLLING_STRATEGY_CANCEL = new ActionKey("ROLLING_STRATEGY_CANCEL", ActionGroup.STRATEGY, 700);

    @NonNls
    public static final ActionKey ROLLING_STRATEGY_REPLACE = new ActionKey("ROLLING_STRATEGY_REPLACE", ActionGroup.STRATEGY, 701);

    @NonNls
    public static final ActionKey ROLLING_STRATEGY_TIMELINE = new ActionKey("ROLLING_STRATEGY_TIMELINE", ActionGroup.STRATEGY, 702);

    protected RollingStrategyActionItem(String itemName, @Nullable ActionKey actionKey, @Nullable ContextDescriptor context) {
        super(context, actionKey, itemName);
    }


    /**
     * The strategy argument is not consulted here. Availability depends only on the user's
     * COVERED_CALL_ROLLING permission, and subclasses may override it to narrow that.
     */
    protected boolean isAvailableFor(ActionContext actionContext, OrderStrategy strategy) {
        return UserPassportProperty.KEY.getValue(actionContext.getContextDescriptor()).isAllowed(FeaturePermission.COVERED_CALL_ROLLING);
    }

    protected abstract boolean isEnabledFor(ActionContext actionContext, OrderStrategy strategy);

    /**
     * Returning null leaves the item out of the menu entirely, while an available but not enabled
     * strategy still yields a disabled item. For example, two selected strategies give null, and
     * one cancellable strategy gives an enabled item.
     */
    public JMenuItem createActionMenu(ActionContext actionContext) {
        if (actionContext.getOrderStrategies().size() != 1) {
            return null;
        }
        OrderStrategy strategy = actionContext.getOrderStrategies().get(0);
        if (!isAvailableFor(actionContext, strategy)) {
            return null;
        }
        JMenuItem menuItem = createSimpleActionMenu(actionContext);
        menuItem.setText(getName(actionContext));
        menuItem.setEnabled(isEnabledFor(actionContext, strategy));
        return menuItem;
    }

    /**
     * True only when on-demand mode supports strategies for this context.
     */
    public boolean isEnabled(ActionContext actionContext) {
        return OnDemandModeProperty.isStrategySupported(actionContext.getContextDescriptor());
    }
}
