/*
 * Opens the roller editor with a replacement copy of the selected rolling strategy, made by
 * OrderStrategy.createReplaceStrategy, and brings the editor to the front. The item is enabled
 * when the strategy can be replaced, OrderAgent allows cancelling it, and on-demand mode supports
 * strategies.
 */
package com.fenvetro.tos.ui.user.ccroller.actionitems;

import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.ccroller.CoveredCallRollerLayout;
import com.fenvetro.tos.ui.user.ccroller.StrategyEditorPanel;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.util.Util;

public final class RollingStrategyReplaceActionItem extends RollingStrategyActionItem {
    /**
     * Registers this action item
     *
     * @param context a context to which action is registered.
     */
    public static void register(ContextDescriptor context) {
        new RollingStrategyReplaceActionItem(context);
    }

    private RollingStrategyReplaceActionItem(ContextDescriptor context) {
        super(NAME, RollingStrategyActionItem.ROLLING_STRATEGY_REPLACE, context);
    }

    public void executeAction(ActionContext actionContext) {
        // Guards against an empty selection, since executeAction does not assume createActionMenu
        // ran.
        if (actionContext.getOrderStrategies().isEmpty())
            return;
        OrderStrategy strategy = actionContext.getOrderStrategies().get(0);
        ContextDescriptor context = actionContext.getContextDescriptor();
        StrategyEditorPanel editorPanel = CoveredCallRollerLayout.CCR_STRATEGY_EDITOR.getValue(context);
        // Strategies that are not CCRollingStrategy are ignored, as is a context without an editor
        // panel.
        if (editorPanel == null || !(strategy instanceof CCRollingStrategy))
            return;
        // The result is cast to CCRollingStrategy, so createReplaceStrategy must return that type
        // for a rolling strategy, or a ClassCastException follows.
        editorPanel.setStrategy((CCRollingStrategy)OrderStrategy.createReplaceStrategy(strategy), true);
        Util.toFront(editorPanel);
    }

    protected boolean isEnabledFor(ActionContext actionContext, OrderStrategy strategy) {
        // Replacement is gated by the same OrderAgent.canCancelStrategy check as cancellation,
        // plus canBeReplaced.
        return strategy.canBeReplaced() &&
                OrderAgent.canCancelStrategy(actionContext.getContextDescriptor(), strategy) &&
                isEnabled(actionContext);
    }

    private static final String NAME = LocalizerHook.getString_u("userbase.ccroller.actionitems.RollingStrategyReplaceActionItem.Name", "Replace rolling strategy");
}
