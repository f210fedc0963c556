/*
 * Uses the order index to decide which OCO orders need adjusting cancels, final cancels, or
 * replacements, and builds those orders. Adjusting cancels carry the "OCO adjust" tag. The tag
 * later marks a canceled order as ready for its replace and keeps a final order applicable. Final
 * cancels carry no tag. A working quantity is the group's working fraction times the order
 * quantity, rounded to three decimals for fractional orders and otherwise truncated toward zero.
 */
package com.fenvetro.tos.orders.reactivator.handlers.oco;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.reactivator.impl.OrderIndex;

/**
 * Prepares OCO orders replacements.
 */
public class OCOGroupsHelper {
    /**
     * The index lookups use this tag to tell rebalancing cancels apart from plain ones.
     */
    private static final String ADJUSTING_CANCEL_TAG = "OCO adjust";

    private final OrderIndex index;

    public OCOGroupsHelper(OrderIndex index) {
        if (index == null)
            throw new NullPointerException("index");
        this.index = index;
    }

    public boolean isSkipOrder(OrderData order) {
        // cancel orders do not participate in group analysis
        return order.isCancel();
    }

    public boolean isNeedFinalCancel(OrderData order) {
        // Do not generate cancel: the order is final already or there is already active plain cancel
        return !order.isFinal() && !index.hasPlainCancel(order);
    }

    public boolean isWorkingQuantityIncorrect(OrderData order, double groupWorkingFraction) {
        double expectedWorkingQuantity = getExpectedWorkingQuantity(order, groupWorkingFraction);
        return !TosMath.equals(order.getWorkingQuantity(), expectedWorkingQuantity);
    }

    /**
     * A plain cancel alone never qualifies; the order needs an adjusting cancel and must have
     * reached CANCELED.
     */
    public boolean isReadyToReplace(OrderData order) {
        return hasAdjustingCancel(order) && order.getStatus() == OrderStatus.CANCELED;
    }

    public boolean hasPlainCancel(OrderData order) {
        return index.hasPlainCancel(order);
    }

    /**
     * A fraction of 1.0 keeps the order's full quantity, subject to the same rounding.
     */
    public static OrderData createReplaceOrder(OrderData order) {
        return createReplaceOrder(order, 1.0);
    }

    /**
     * The reference is set to the root order id, so every replace in a chain points back to the
     * first order. The trigger, group, and linked-quantity state are copied, and the status starts
     * as ACCEPTED.
     */
    public static OrderData createReplaceOrder(OrderData order, double groupWorkingFraction) {
        OrderData replaceOrder = new OrderData(order.createNewSimilarOrder());
        replaceOrder.setAccountKey(order.getAccountKey());
        replaceOrder.setRefOrderId(order.getRootOrderId());
        replaceOrder.setOrderGroupId(order.getOrderGroupId());
        replaceOrder.setOrderGroupType(order.getOrderGroupType());
        replaceOrder.setTriggerOrderId(order.getTriggerOrderId()); // shall correspond with the prev. incarnation
        replaceOrder.setWorkingQuantity(getExpectedWorkingQuantity(order, groupWorkingFraction));
        replaceOrder.setLinkedQtyState(order.getLinkedQtyState());
        replaceOrder.setStatus(OrderStatus.ACCEPTED);
        return replaceOrder;
    }

    public static OrderData createAdjustingCancel(OrderData order) {
        OrderData cancelOrder = createCancelOrder(order, ADJUSTING_CANCEL_TAG);
        cancelOrder.setOrderGroupId(order.getOrderGroupId());
        cancelOrder.setOrderGroupType(order.getOrderGroupType());
        return cancelOrder;
    }

    public OrderData createFinalCancel(OrderData order) {
        return createCancelOrder(order, null);
    }

    private static OrderData createCancelOrder(OrderData source, String tag) {
        // The cancel targets the source order's id and copies its account key and virtual flag.
        // The tag is null for final cancels.
        OrderData cancel = new OrderData(source.getOrderId());
        cancel.setAccountKey(source.getAccountKey());
        cancel.setTag(tag);
        cancel.setVirtual(source.isVirtual());
        return cancel;
    }

    private boolean hasAdjustingCancel(OrderData order) {
        return index.hasCancelWithTag(order, ADJUSTING_CANCEL_TAG);
    }

    /**
     * Example: a raw quantity of 2.9999999999 plus 5e-9 floors to 3, and a raw quantity of -7.6
     * becomes -7.
     */
    private static double getExpectedWorkingQuantity(OrderData order, double groupWorkingFraction) {
        double rawQuantity = groupWorkingFraction * order.getQuantity();
        if (order.allowFractionalQuantity()) {
            return TosMath.round3(rawQuantity);
        } else {
            // truncate towards zero with a small tolerance
            double absQuantity = Math.floor(Math.abs(rawQuantity) + 5e-9);
            return rawQuantity < 0 ? -absQuantity : absQuantity;
        }
    }

    /**
     * Waiting orders are never applicable and non-final orders always are. A final order qualifies
     * only if it is the last replace in its chain and carries an adjusting cancel, meaning it was
     * canceled for rebalancing and still awaits its replace.
     */
    public boolean isApplicable(OrderData order) {
        if (order.getStatus().isWaiting())
            return false;
        if (!order.isFinal())
            return true;
        // order is final: may be a result of plain or adjusting cancel
        OrderData lastReplace = index.getLastReplace(order);
        boolean isLastReplace = lastReplace.getOrderId() == order.getOrderId();
        // if the order is last replace applied and there are adjusting cancel - handle rebalancing
        return isLastReplace && hasAdjustingCancel(lastReplace);
    }
}
