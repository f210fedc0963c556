/*
 * Shows a popup listing covered-call rolling strategies, in one of two forms.
 * registerBalanceAction builds a position-based item over the selected balances.
 * registerOrderAction builds an order-based item over the strategy id of the first selected
 * order-book row. The positionBased flag, fixed at construction, picks the menu name, the popup
 * title and the EntitySource given to ViewCCRStrategiesPanel. The action is available only with
 * the covered-call rolling permission and a source that yields at least one entity for the account
 * key. executeAction rechecks that before opening the panel at the mouse event's component.
 */
package com.fenvetro.tos.ui.user.ccroller.actionitems;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.ccroller.ViewCCRStrategiesPanel;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * The <code>RollingStrategyViewActionItem</code> is an action item to show a popup with list of strategies for a position or a strategy.
 */
public final class RollingStrategyViewActionItem extends AbstractActionItem {

    /**
     * Uses the position action key, so it appears among position actions, with the plural name and
     * title.
     */
    public static void registerBalanceAction(ContextDescriptor contextDescriptor) {
        new RollingStrategyViewActionItem(contextDescriptor, PositionActionItem.VIEW_STRATEGIES, true);
    }

    /**
     * These popup titles are chosen by positionBased in executeAction.
     */
    private static final String TITLE_POSITIONS = LocalizerHook.getString_u("userbase.ccroller.actionitems.RollingStrategyViewActionItem.TitlePositions", "View Strategies");
    private static final String TITLE_ORDERS = LocalizerHook.getString_u("userbase.ccroller.actionitems.RollingStrategyViewActionItem.TitleOrders", "View Strategy");

    /**
     * Menu names for the two forms: plural for the position-based item, singular for the
     * order-based one.
     */
    private static final String VIEW_ROLLING_STRATEGIES = LocalizerHook.getString_u("userbase.ccroller.actionitems.RollingStrategyViewActionItem.ViewRollingStrategies", "View rolling strategies");
    private static final String VIEW_ROLLING_STRATEGY = LocalizerHook.getString_u("userbase.ccroller.actionitems.RollingStrategyViewActionItem.ViewRollingStrategy", "View rolling strategy");

    /**
     * Set once in the constructor; it decides every choice between the balance and order forms.
     */
    private final boolean positionBased;

    public static void registerOrderAction(ContextDescriptor contextDescriptor) {
        new RollingStrategyViewActionItem(contextDescriptor, OrderActionItem.VIEW_STRATEGY, false);
    }

    /**
     * Both forms share the TOS_VIEW_STRATEGIES cursor; only the key and name differ.
     */
    private RollingStrategyViewActionItem(ContextDescriptor context, ActionKey actionKey, boolean positionBased)
    {
        super(context, actionKey,
            positionBased ? VIEW_ROLLING_STRATEGIES : VIEW_ROLLING_STRATEGY, CursorInfo.TOS_VIEW_STRATEGIES.getCursor());
        this.positionBased = positionBased;
    }

    public void executeAction(ActionContext actionContext) {
        // Availability is re-evaluated here, so nothing opens if the permission or the entities
        // are missing at execution time.
        if (!isAvailable(actionContext)) {
            return;
        }
        MouseEvent mouseEvent = actionContext.getMouseEvent();
        if (mouseEvent == null) {
            return;
        }
        ContextDescriptor context = actionContext.getContextDescriptor();
        // getStrategySource builds a new source object on each call, so the panel receives its own
        // instance rather than the one isAvailable queried.
        ViewCCRStrategiesPanel strPanel = UIName.set(new ViewCCRStrategiesPanel(context, actionContext.getAccountKey(), getStrategySource(actionContext)), "RollingStrategyViewActionItem.2");
        DetailsPopupMenu menu = UIName.set(new DetailsPopupMenu(positionBased ? TITLE_POSITIONS : TITLE_ORDERS, strPanel), "RollingStrategyViewActionItem.1");
        SeahorsePopupUtil.popup(menu, mouseEvent.getComponent());
    }

    public boolean isActionAvailable(ActionContext actionContext) {
        return isAvailable(actionContext);
    }

    public Cursor getActionCursor(ActionContext actionContext) {
        // A null cursor signals that the action does not apply at this point.
        return isActionAvailable(actionContext) ? super.getActionCursor(actionContext) : null;
    }

    public boolean isEnabled(ActionContext actionContext) {
        return OnDemandModeProperty.isStrategySupported(actionContext.getContextDescriptor());
    }

    /**
     * The permission is checked first, and the entity lookup runs only for permitted users.
     */
    private boolean isAvailable(ActionContext actionContext) {
        ContextDescriptor context = actionContext.getContextDescriptor();
        boolean isAllowed = UserPassportProperty.lookup(context).isAllowed(FeaturePermission.COVERED_CALL_ROLLING);
        if (!isAllowed) {
            return false;
        }
        // The item is available only when the source yields at least one entity for the context's
        // account key.
        return !getStrategySource(actionContext).getEntities(context, actionContext.getAccountKey()).isEmpty();
    }

    /**
     * The position form wraps all selected balances; the order form wraps a single strategy id.
     */
    private ViewCCRStrategiesPanel.EntitySource getStrategySource(ActionContext actionContext) {
        if (positionBased) {
            return new ViewCCRStrategiesPanel.BalanceEntitySource(actionContext.getBalances());
        }
        return new ViewCCRStrategiesPanel.StrategyIdEntitySource(extractStrategyId(actionContext));
    }

    /**
     * Returns 0 when there are no composites or the first is not an OrderBookEntity; only the
     * first composite is read.
     */
    private static long extractStrategyId(ActionContext actionContext) {
        List<Composite<?>> composites = actionContext.getComposites();
        if (composites.isEmpty() || !(composites.get(0) instanceof OrderBookEntity)) {
            return 0L;
        }
        OrderBookEntity entity = (OrderBookEntity) composites.get(0);
        return entity.getStrategyId();
    }

}
