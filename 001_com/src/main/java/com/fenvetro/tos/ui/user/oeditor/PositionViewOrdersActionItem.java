/*
 * Context-menu action that shows a position's working orders in a PositionOrdersPanel popup. It
 * builds a symbol set from the positions' underlyings and an instrument set from balances, or from
 * the first context symbol when there are neither balances nor positions. These two sets form an
 * OrderFilter. The menu item and cursor appear only when hasOrdersToDisplay finds a match, and
 * executeAction repeats the same computation before opening the panel with the subgroup chosen by
 * getSubgroup. The panel's destroy runs when the popup closes.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.util.CDUtil;
import com.fenvetro.tos.ui.user.util.TradingIconsUtil;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;

public class PositionViewOrdersActionItem extends PositionActionItem {
    private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.oeditor.PositionViewOrdersActionItem.ActionName", "View orders");
    private static final String TITLE = LocalizerHook.getString_u("userbase.oeditor.PositionViewOrdersActionItem.Title", "View Orders");
    private static final Cursor CURSOR = CursorInfo.TOS_VIEW_ORDERS.getCursor();
    /**
     * Used when the context carries no subgroups, so the undefined subgroup's working orders are
     * still checked.
     */
    private static final List<PositionsSubgroup> UNDEFINED_SUBGROUP_LIST = Collections.singletonList(PositionsSubgroup.UNDEFINED);

    public PositionViewOrdersActionItem() {
        super(builder().setName(ACTION_NAME).setCursor(CURSOR));
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        MouseEvent me = actionContext.getMouseEvent();
        // Without a mouse event there is no component to anchor the popup to, so nothing happens.
        if (me != null) {
            Set<String> symbols = getSymbols(actionContext);
            Set<Instrument> instruments = getInstruments(actionContext, symbols);
            ContextDescriptor cd = actionContext.getContextDescriptor();
            PositionOrdersPanel.OrderFilter orderFilter = new PositionOrdersPanel.OrderFilter(symbols, instruments);
            // The popup opens only if at least one order passes the filter; otherwise the action
            // does nothing.
            if (hasOrdersToDisplay(actionContext, orderFilter)) {
                PositionsSubgroup subgroup = getSubgroup(actionContext);
                PositionOrdersPanel otPanel = UIName.set(new PositionOrdersPanel(cd, orderFilter, subgroup), "PositionViewOrdersActionItem.2");
                DetailsPopupMenu detailsPopup = UIName.set(new DetailsPopupMenu(TITLE, otPanel), "PositionViewOrdersActionItem.1");
                // destroy detaches the panel's child context and, with it, its account, property
                // and quote listeners.
                detailsPopup.setCloseListener(otPanel::destroy);
                SeahorsePopupUtil.popup(detailsPopup, me.getComponent());
            }
        }
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        return hasOrdersToDisplay(action_context) ? createSimpleActionMenu(action_context) : null;
    }

    @Override
    public Cursor getActionCursor(ActionContext action_context) {
        return hasOrdersToDisplay(action_context) ? super.getActionCursor(action_context) : null;
    }

    private static List<Balance> getBalances(ActionContext actionContext) {
        return CDUtil.retrieveBalances(actionContext);
    }

    /**
     * Collects each position's underlying symbol; several positions on one underlying collapse to
     * a single entry.
     */
    private static Set<String> getSymbols(ActionContext actionContext) {
        List<Position> positionEntities = actionContext.getPositions();
        Set<String> symbols = new HashSet<>();
        for (Position position: positionEntities) {
            symbols.add(position.getUnderlying().getInstrument().getUnderlyingSymbol());
        }
        return symbols;
    }

    /**
     * With balances, each balance instrument whose symbol is not already in symbols is added; for
     * example, symbols {"XYZ"} and balances for "XYZ" and "ABC" yield only the "ABC" instrument.
     * Without balances, an instrument is looked up only when there are no positions and at least
     * one context symbol, and a failed lookup leaves the set empty.
     */
    private static Set<Instrument> getInstruments(ActionContext actionContext, Set<String> symbols) {
        Set<Instrument> instruments = new HashSet<>();
        List<Balance> balances = getBalances(actionContext);
        if (balances.isEmpty()) {
            if (actionContext.getPositions().isEmpty() && !actionContext.getSymbols().isEmpty()) {
                String symbol = actionContext.getSymbols().get(0);
                Instrument instrument = InstrumentAgent.getInstrument(actionContext.getContextDescriptor(), symbol);
                if (instrument != null)
                    instruments.add(instrument);
            }
        } else {
            for (Balance b: balances) {
                if (!symbols.contains(b.getInstrument().getSymbol()))
                    instruments.add(b.getInstrument());
            }
        }
        return instruments;
    }

    /**
     * Recomputes symbols, instruments and the filter on every call, because the menu and cursor
     * queries get no cached state.
     */
    private static boolean hasOrdersToDisplay(ActionContext actionContext) {
        Set<String> symbols = getSymbols(actionContext);
        Set<Instrument> instruments = getInstruments(actionContext, symbols);
        PositionOrdersPanel.OrderFilter orderFilter = new PositionOrdersPanel.OrderFilter(symbols, instruments);
        return hasOrdersToDisplay(actionContext, orderFilter);
    }

    private static boolean hasOrdersToDisplay(ActionContext actionContext, PositionOrdersPanel.OrderFilter orderFilter) {
        ContextDescriptor cd = actionContext.getContextDescriptor();
        // With a known account, the filter is applied to that account's subgroup working orders.
        Account account = AccountAgent.getAccount(cd, actionContext.getAccountKey());
		if (account != null)
            return hasOrdersForAccount(cd, account, actionContext.getPositionsSubgroups(), orderFilter);

        // Without an account, the result is true if any balance reports working orders, and the
        // filter is not applied.
        for (Balance b: getBalances(actionContext))
		    if (b.hasWorkingOrders())
		        return true;
		return false;
	}

	private static boolean hasOrdersForAccount(ContextDescriptor cd, Account account, List<PositionsSubgroup> subgroups, PositionOrdersPanel.OrderFilter orderFilter) {
		// An empty subgroup list falls back to the single undefined subgroup.
		if (subgroups.isEmpty())
			subgroups = UNDEFINED_SUBGROUP_LIST;
		List<OrderData> workingOrders = new ArrayList<>();
		for (PositionsSubgroup ps: subgroups) {
			List<OrderData> orders = TradingIconsUtil.extractSubgroupWorkingOrders(cd, account.getAccountId(), ps);
			workingOrders.addAll(orders);
		}
		// Only whether the filtered result is empty matters, so an order collected from more than
		// one subgroup does not change the answer.
		return !orderFilter.getFilteredOrders(workingOrders).isEmpty();
	}

    /**
     * Returns the subgroup shared by every entry, or UNDEFINED when their ids differ or the list
     * is empty; for example, ids 3 and 3 give the first subgroup, while 3 and 5 give UNDEFINED.
     */
    private static PositionsSubgroup getSubgroup(ActionContext actionContext) {
        PositionsSubgroup result = PositionsSubgroup.UNDEFINED;
        List<PositionsSubgroup> subgroups = actionContext.getPositionsSubgroups();
        for (PositionsSubgroup subgroup: subgroups) {
            // While result is still UNDEFINED it takes the current entry, so leading UNDEFINED
            // entries do not force an UNDEFINED result.
            if (result == PositionsSubgroup.UNDEFINED)
                result = subgroup;
            if (result.getSubgroupId() != subgroup.getSubgroupId())
                return PositionsSubgroup.UNDEFINED;
        }
        return result;
    }
}
