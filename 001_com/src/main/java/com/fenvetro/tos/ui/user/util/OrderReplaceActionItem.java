/*
 * Provides the cancel/replace action for orders, plus static helpers that build a replacing order
 * from an existing one. executeAction checks the selected order, then hands the editor either one
 * replacing node or, for a pair, replace orders for both orders of the pair. createReplacingOrder
 * makes the replacement. getReplacingOrder reprices it for a new price through adjustLinkedOrder
 * and then adjustOrder. canReplace, isAvailableFor and isEnabledFor decide whether the menu entry
 * is shown and enabled.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.analytics.order.OrderOriginAction;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataFactory;
import com.fenvetro.tos.data.PairTradingCondition;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderPricing;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.OrderGroupIdProvider;

import java.util.Arrays;
import java.util.Collections;

public class OrderReplaceActionItem extends OrderActionItem {
    public OrderReplaceActionItem() {
        super(builder()
            .setName(ACTION_NAME)
            .setEditorKey(OrderEditor.ORDER_EDITOR)
            .setOrderOriginAction(OrderOriginAction.CANCEL_REPLACE_ORDER)
            .setSymbolKey(SymbolActionItem.SLIDER_UP));
    }

    @Override
    public void executeAction(ActionContext action_context) {
        ContextDescriptor cd = action_context.getContextDescriptor();
        OrderData order = getOrder(action_context);
        // Cancelled orders, orders without a defined account key, a missing editor key and orders
        // OrderAgent refuses all end the action without a message.
        if (order == null || order.isCancel() || !order.getAccountKey().isDefined()) {
            return;
        }
        
        if (editor_key.getValue(cd) == null) {
            return;
        }

        if (!OrderAgent.isCanReplaceOrder(cd, order)) {
            return;
        }

        // Only this refusal is reported to the user, through MSOMessageManager.
        if (OrderAgent.isSelloutNonCancellableOrder(cd, order)) {
            MSOMessageManager.showMessage(action_context);
            return;
        }
        
        if (order.isPair()) {
            PairTradingCondition ptc = order.getPairTradingCondition();
            // The partner is whichever pair id differs from this order's id. With pair ids 10 and
            // 11 and this order being 10, order 11 is fetched.
            OrderData other = OrderAgent.getOrder(cd,
                      (order.getOrderId() == ptc.getFirstOrderID()) ? ptc.getSecondOrderID() : ptc.getFirstOrderID());
            // Both pair orders go to the editor together, each made into a replace order and
            // wrapped by createTrackedOrder.
            setOrdersForEditing(action_context, Arrays.asList(createTrackedOrder(OrderDataFactory.createReplaceOrder(order), cd),
                                                              createTrackedOrder(OrderDataFactory.createReplaceOrder(other), cd)));
        } else {
            OrderDataNode new_order = createReplacingOrder(order);
            // A single order is built with createReplacingOrder and gets an origin path before
            // editing.
            addOriginPath(new_order, cd);
            setOrdersForEditing(action_context, Collections.singleton(new_order));
        }
    }

    private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.util.OrderReplaceActionItem.ActionName", "Cancel/replace order");
    private static final String CANCEL_REPLACE_PAIR = LocalizerHook.getString_u("userbase.util.OrderReplaceActionItem.CancelReplacePair", "Cancel/replace pair");

    public static OrderDataNode createReplacingOrder(OrderData order) {
        return createReplacingOrder(order, true);
    }

    /**
     * With resetLinks true, price links are dropped when the replacement has a trigger order id.
     * With false, the source trigger order id is copied over.
     */
    public static OrderDataNode createReplacingOrder(OrderData order, boolean resetLinks) {
        OrderDataNode new_order = new OrderDataNode(OrderDataFactory.createReplaceOrder(order));
        // Only non-forex replacements get setClosing(true).
        if (!new_order.getUnderlyingInstrument().isForex())
            new_order.setClosing(true);

        new_order.setTag(order.getTag());
        // The exchange is set to BEST, whatever the source order used.
        new_order.setExchange(Exchange.BEST);

        if (resetLinks) {
            if (new_order.getTriggerOrderId() != 0)
                resetLinks(new_order);
        } else {
            new_order.setTriggerOrderId(order.getTriggerOrderId());
        }

        if (resetLinks) {
            // With resetLinks true, the price is marked fixed only when each price the type uses,
            // limit or stop, is not NaN. A type that uses neither is always marked fixed.
            if (!new_order.getType().hasPrice() || !Double.isNaN(new_order.getPrice()))
            if (!new_order.getType().hasStopPrice() || !Double.isNaN(new_order.getStopPrice()))
                new_order.setPriceFixed(true);
        }
        // Allocation master orders pass their allocation group to the replacement.
        if (OrderData.isAllocationMasterOrder(order)) {
            new_order.setAllocationGroup(order.getAllocationGroup());
        }

        return new_order;
    }


    public static void setOrderPrice(OrderData order, double price) {
        // LIMIT, STOPLIMIT and LOC take the value as limit price, and STOP takes it as stop price.
        // Any other type is left unchanged.
        if (order.getType() == OrderType.LIMIT || order.getType() == OrderType.STOPLIMIT || order.getType() == OrderType.LOC)
            order.setPrice(price);
        else if (order.getType() == OrderType.STOP)
            order.setStopPrice(price);
    }

    public static void adjustOrder(double newPrice, OrderDataNode replacingOrder) {
        // Links are cleared before the price is set, so the new value is a manual price, then
        // marked fixed.
        resetLinks(replacingOrder);
        setOrderPrice(replacingOrder, newPrice);
        replacingOrder.setPriceFixed(true);
    }
    
    /**
     * Returns the order with its link offset shifted by the price move, or null when the shift is
     * refused. An order with no trigger id, or whose trigger order is final, is instead repriced
     * manually through adjustOrder.
     */
    private static OrderDataNode adjustLinkedOrder(ContextDescriptor cd, double oldPrice, double newPrice, OrderDataNode order) {
        if (order.getTriggerOrderId() == 0) {
            adjustOrder(newPrice, order);
            return order;
        }

        OrderData baseOrder = OrderPricing.getTriggerOrder(cd, order);
        if (baseOrder.isFinal()) {
            adjustOrder(newPrice, order);
            return order;
        }

        // STOP orders shift their stop price offset, and all other types shift the limit price
        // offset.
        double offset = order.getType() == OrderType.STOP ? order.getStopPriceOffset() : order.getPriceOffset();

        // the price move must not flip the sign of the offset
        if (offset > 0 && oldPrice - newPrice + 5e-09 > offset || 
                offset < 0 && newPrice - oldPrice + 5e-09 >= -offset) 
        {
            // Example: offset 1.5 with the price moving from 100 to 99 gives 1.000000005, which is
            // not above 1.5, so the offset becomes 0.5. A move to 98 gives 2.000000005 and returns
            // null. The 5e-09 term also refuses a move that would bring the offset exactly to
            // zero.
            return null;
        }

        if (order.getType() == OrderType.STOP) {
            // The new offset is offset + newPrice - oldPrice. For example, offset -2 with the
            // price moving from 100 to 101 becomes -1.
            order.setStopPriceOffset(offset + newPrice - oldPrice);
        } else {
            order.setPriceOffset(offset + newPrice - oldPrice);
        }
        return order;
    }

    private static void resetLinks(OrderDataNode replacingOrder) {
        // MAN links with NaN offsets detach both the limit and stop prices from any linked base.
        replacingOrder.setPriceLink(PriceLink.MAN);
        replacingOrder.setPriceOffset(Double.NaN);
        replacingOrder.setStopPriceLink(PriceLink.MAN);
        replacingOrder.setStopPriceOffset(Double.NaN);
    }
    
    @Override
    protected boolean isAvailableFor(ActionContext action_context, Composite composite) {
        // Alert nodes and non-order composites never offer this action, and neither do FUND orders
        // that are NgOms.
        if (composite instanceof OrderDataNode && ((OrderDataNode)composite).isAlert()) {
            return false;
        }
        if (!(composite instanceof OrderData)) {
            return false;
        }
        
        OrderData order = (OrderData)composite;
        if (order.isNgOms() && order.getSpread() == Spread.FUND) {
            return false;
        }
        // The action is also hidden for cancelled orders, undefined account keys and contexts
        // without an editor key.
        return !order.isCancel() && order.getAccountKey().isDefined() &&
                editor_key.getValue(action_context.getContextDescriptor()) != null;
    }    

    @Override
    protected boolean isEnabledFor(ActionContext action_context, Composite composite) {
        if (!(composite instanceof OrderData)) {
            return false;
        }
        
        return canReplace(action_context.getContextDescriptor(), (OrderData) composite);
    }

    public static boolean canReplace(ContextDescriptor cd, OrderData order) {
        // An account that AccountAgent cannot find blocks replacing.
        Account account = AccountAgent.getAccount(cd, order.getAccountKey());
        if (account == null) {
            return false;
        }
        OrderBook book = account.getOrderBook();
        // For a green account, OCO orders, orders with a trigger id, and orders that trigger a
        // working order cannot be replaced. This block is skipped only when the order is NgOms and
        // the passport allows ADVANCED_ORDERS_FOR_GREEN_ACCOUNTS.
        if (Utils.isCurrentAccountGreen(cd)) {
            if (!order.isNgOms() || !UserPassportProperty.isAllowed(cd, FeaturePermission.ADVANCED_ORDERS_FOR_GREEN_ACCOUNTS)) {
                if (order.isOCO() || 
                        order.getTriggerOrderId() != 0 || 
                        order.getOrderId() != 0 && book.hasWorkingOrderTriggeredBy(order.getOrderId())) {
                    return false;
                }
            }
        }
        return OrderAgent.isCanReplaceOrder(cd, order);
    }

    public static OrderDataNode getReplacingOrder(ContextDescriptor cd, double newPrice, OrderData order) {
        // Links are kept (false) so that adjustLinkedOrder can read the trigger id. The old price
        // passed is the one OrderPricing calculates for the linked order.
        OrderDataNode replacingOrder = createReplacingOrder(order, false);
        replacingOrder = adjustLinkedOrder(cd, OrderPricing.calculateLinkedPrice(cd, order), newPrice, replacingOrder);
        // null means the price move would not keep the offset's sign, so no replacing order is
        // produced.
        if (replacingOrder == null) {
            return null;
        }

        adjustOrder(newPrice, replacingOrder);
        replacingOrder.setAccountKey(order.getAccountKey());
        // The replacement gets the source account key and a fresh id from
        // OrderGroupIdProvider.DEFAULT.
        replacingOrder.setOrderId(OrderGroupIdProvider.DEFAULT.getNextId());
        return replacingOrder;
    }

    @Override
    protected String getName(ActionContext context) {
        OrderData order = OrderActionItem.getOrder(context);
        // Pair orders show the pair label, and all others keep the inherited name.
        if (order != null && order.getOrderGroupType() == OrderGroupType.PAIR) {
            return CANCEL_REPLACE_PAIR;
        }
        return super.getName(context);
    }
}
