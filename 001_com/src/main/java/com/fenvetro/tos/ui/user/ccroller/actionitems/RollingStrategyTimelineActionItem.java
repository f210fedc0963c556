/*
 * Shows a popup timeline for the selected rolling strategy, anchored on the component of the
 * triggering mouse event. The timeline is keyed by the strategy's account id and a root strategy
 * id. That id is the referenced strategy when one is set, otherwise the strategy's own id. The
 * item is enabled only for a CCRollingStrategy with an account id other than 0 or -1.
 */
package com.fenvetro.tos.ui.user.ccroller.actionitems;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.ccroller.CCRollerTimelinePanel;

import java.awt.event.MouseEvent;

public final class RollingStrategyTimelineActionItem extends RollingStrategyActionItem {
    /**
     * Registers this action item
     *
     * @param context a context to which action is registered.
     */
    public static void register(ContextDescriptor context) {
        new RollingStrategyTimelineActionItem(context);
    }

    private RollingStrategyTimelineActionItem(ContextDescriptor context) {
        super(NAME, RollingStrategyActionItem.ROLLING_STRATEGY_TIMELINE, context);
    }

    public void executeAction(ActionContext actionContext) {
        MouseEvent mouseEvent = actionContext.getMouseEvent();
        // The popup needs a component to anchor on, so an action with no mouse event does nothing.
        if (mouseEvent == null)
            return;
        // The cast relies on isEnabledFor having required a CCRollingStrategy before the item was
        // enabled.
        CCRollingStrategy strategy = (CCRollingStrategy) actionContext.getOrderStrategies().get(0);
        // For example, reference id 0 and strategy id 42 give 42, while reference id 17 gives 17,
        // so replacements share one timeline.
        CCRollerTimelinePanel timelinePanel = UIName.set(new CCRollerTimelinePanel(actionContext.getContextDescriptor(), strategy.getAccountId(),
                strategy.getRefStrategyId() == 0L ? strategy.getStrategyId() : strategy.getRefStrategyId()), "RollingStrategyTimelineActionItem.1");
        // The rolled instrument's text fills the %s in TITLE_FORMAT.
        DetailsPopupMenu menu = UIName.set(new DetailsPopupMenu(String.format(TITLE_FORMAT, strategy.getRolledInstrument().toString()), timelinePanel), "RollingStrategyTimelineActionItem.2");
        SeahorsePopupUtil.popup(menu, mouseEvent.getComponent());
    }

    private static final String NAME = LocalizerHook.getString_u("userbase.ccroller.actionitems.RollingStrategyTimelineActionItem.Name", "View timeline");

    private static final String TITLE_FORMAT = LocalizerHook.getString_u("userbase.ccroller.actionitems.RollingStrategyTimelineActionItem.TitleFormat",
        "Strategy Timeline: %s Strategy");

    protected boolean isEnabledFor(ActionContext actionContext, OrderStrategy strategy) {
        // Account ids 0 and -1 are rejected, as is any strategy that is not a CCRollingStrategy,
        // which keeps the cast in executeAction valid when enabled.
        return strategy.getAccountId() != 0 &&
                strategy.getAccountId() != -1 &&
                strategy instanceof CCRollingStrategy &&
                isEnabled(actionContext);
    }
}
