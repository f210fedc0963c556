/*
 * Handles an order action from the chart. When the group holds one order, or pairs trading is on,
 * it fills in missing prices on the first order and runs a confirm-and-send action directly.
 * Otherwise it hands the group to the parent's editor path. Before orders are built, a composite
 * instrument's chart value is reset to NaN unless this is only a test, pairs trading is on, or the
 * instrument is a futures spread. Whether orders go out at once follows the auto-send setting of
 * the context.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderActionItemWithOrderGroupTemplate;
import com.fenvetro.tos.ui.user.acttrader.OrderSetupPanel;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorAdapter;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.pairstrading.PairsTradingGadget;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.List;

public class TosChartOrderActionItem extends ActiveTraderActionItemWithOrderGroupTemplate {

    public TosChartOrderActionItem(ContextDescriptor cd, OrderSide side, boolean reverse) {
        super(cd, side, reverse);
    }

    @Override
    protected boolean useCtrl() {
        return false;
    }

    @Override
    protected void addEditorOrders(ActionContext actionContext, FullQuoteEntity fqe, OrderGroupEntity group, OrderEditor editor, List<OrderDataNode> toRemove) {
        List<OrderDataNode> orders = group.getOrders();
        // For example, two orders with pairs trading off go to the parent's path. On the direct
        // path only the first order gets missing prices filled, and editor and toRemove are not
        // used.
        if (orders.size() == 1 || PairsTradingGadget.PAIRS_TRADING.getValue(actionContext.getContextDescriptor())) {
            setPricesIfNeeded(actionContext.getContextDescriptor(), orders.get(0));
            // The adapter builds a new group from the same order list on each call. The PAIR or
            // ALONE marker is read from the pairs-trading setting at call time, not captured when
            // the adapter is made.
            ActionContext ac = new ActionContext(actionContext.getContextDescriptor(), null, OrderActionItem.CONFIRM_AND_SEND, orders, new OrderEditorAdapter() {
                public OrderGroupEntity getOrderGroup(boolean stop_editing_first) {
                    return new OrderGroupEntity(getGroupMarker(), orders);
                }

                public OrderGroupMarker getGroupMarker() {
                    return PairsTradingGadget.PAIRS_TRADING.getValue(actionContext.getContextDescriptor()) ? OrderGroupMarker.PAIR : OrderGroupMarker.ALONE;
                }
            }, actionContext.getMouseEvent());
            ActionRegistry.executeAction(ac);
        } else {
            super.addEditorOrders(actionContext, fqe, group, editor, toRemove);
        }
    }

    private static void setPricesIfNeeded(ContextDescriptor cd, OrderDataNode order) {
        // NaN marks an unset price, so a price already set is kept. When both are unset, the price
        // and the stop price get the same value computed from the quote for this order.
        if (order.getType().hasPrice() && Double.isNaN(order.getPrice())) {
            order.setPrice(FullQuoteAgent.calculatePrice(cd, order));
        }
        if (order.getType().hasStopPrice() && Double.isNaN(order.getStopPrice())) {
            order.setStopPrice(FullQuoteAgent.calculatePrice(cd, order));
        }
    }

    @Override
    protected boolean isSendImmediate(ActionContext actionContext) {
        return OrderSetupPanel.isAutoSend(actionContext.getContextDescriptor());
    }

    @Override
    protected List<OrderDataNode> getNewOrders(ContextDescriptor cd, FullQuoteEntity fqe, boolean onlyTest) {
        // A test-only call never changes the entity. For example, a real call on a composite
        // instrument that is not a futures spread, with pairs trading off, clears the chart value
        // before the parent builds orders.
        boolean shouldResetChartValue = !onlyTest && fqe.isCompositeInstrument() && 
                !PairsTradingGadget.PAIRS_TRADING.getValue(cd) &&
                !isFuturesSpread(fqe);
        if (shouldResetChartValue) {
            // reverting calculated price to default value
            fqe.setChartValue(Double.NaN);
        }
        return super.getNewOrders(cd, fqe, onlyTest);
    }

    private static boolean isFuturesSpread(FullQuoteEntity fqe) {
        FullQuote fq = fqe.getFullQuote();
        // A missing full quote counts as not a futures spread, so the chart value is still reset
        // for it.
        if (fq == null) {
            return false;
        }
        return fq.isFuturesSpread();
    }
}
