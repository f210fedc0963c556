/*
 * Rejects non-native replace orders waiting in WAIT_TRG whose original order is targeted by more
 * than one active order. First, getActiveOrdersCountByRefOrderId counts, for every order id, the
 * non-final orders without an active or successful cancel that are that order or replace it. Then
 * the orders are walked from last to first. Each qualifying replace whose ref count exceeds one is
 * rejected, and the count is lowered. This goes on until only one active order is left for that
 * ref.
 */
package com.fenvetro.tos.orders.reactivator.handlers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;
import com.fenvetro.tos.orders.reactivator.impl.OrderIndex;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongMap;

public class IllegalReplaceRejectionHandler implements ReactivationHandler {
    private static final Logging log = Logging.getLogging(IllegalReplaceRejectionHandler.class);

    private static final String REJECT_REASON = "Cannot cancel order";

    @Override
    public ReactivationResult process(ReactivationContext context) {
        LongHashMap<Long> activeOrdersCountByRefOrderId = getActiveOrdersCountByRefOrderId(context);
        ReactivationResult result = new ReactivationResult();

        long[] allOrderIds = context.getAllOrderIds();
        // Orders are visited in reverse, so replaces later in the id array are rejected first and
        // the earliest surviving replace is kept.
        for (int i = allOrderIds.length; --i >= 0;) {
            long orderId = allOrderIds[i];
            OrderData order = context.getUpdatedOrder(orderId);
            if (order.isReplace()) {
                if (order.getStatus() == OrderStatus.WAIT_TRG) {
                    if (!order.isNativeReplace()) {
                        // A null count means no active order was counted under this ref, and the
                        // replace is left alone.
                        Long activeOrdersCount = activeOrdersCountByRefOrderId.get(order.getRefOrderId());
                        // Example: original A is working and replaces R1 and R2 of A are both
                        // WAIT_TRG, so the count for A is 3. R2 is rejected (count 3 to 2), then
                        // R1 is rejected (count 2 to 1). If A is final, the count starts at 2, R2
                        // is rejected and R1 survives.
                        if (activeOrdersCount != null && activeOrdersCount > 1) {
                            log.info("== Replace reject [cause - can not cancel order] " + order.toVerboseLogString());
                            result.addActivity(context.changeOrderStatus(order.getOrderId(), OrderStatus.REJECTED, REJECT_REASON));
                            // Decrementing keeps the count current, so a later replace of the same
                            // ref sees the rejections already made.
                            decrementCount(activeOrdersCountByRefOrderId, order.getRefOrderId());
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns counts of active orders without an active or successful cancel, keyed by order id;
     * replace orders are also counted under their ref_order_id.
     * There is a cancel rejection case when there are 2 or more active replaces of the same order.
     */
    private static LongHashMap<Long> getActiveOrdersCountByRefOrderId(ReactivationContext context) {
        LongHashMap<Long> result = new LongHashMap<Long>();
        for (long orderId : context.getAllOrderIds()) {
            OrderData order = context.getUpdatedOrder(orderId);
            if (!order.isFinal()) {
                // Orders with an active or successful cancel are left out, since they are already
                // on their way out and should not make a replace illegal.
                OrderIndex index = context.getOrderIndex();
                if (!index.hasActiveOrSuccesfulCancel(order)) {
                    incrementCount(result, order.getOrderId());
                    // A replace adds one to its own id and one to its ref id. A plain order adds
                    // one only to its own id.
                    if (order.isReplace()) {
                        incrementCount(result, order.getRefOrderId());
                    }
                }
            }
        }
        return result;
    }

    private static void incrementCount(LongMap<Long> countByKeyMap, long key) {
        Long currentCount = countByKeyMap.get(key);
        // A missing key counts as 0, so the first increment stores 1.
        countByKeyMap.put(key, (Long) ((currentCount != null ? currentCount : 0) + 1));
    }

    private static void decrementCount(LongMap<Long> countByKeyMap, long key) {
        Long currentCount = countByKeyMap.get(key);
        // A missing key would give -1. Here decrement only runs after a count greater than 1 was
        // found.
        countByKeyMap.put(key, (Long) ((currentCount != null ? currentCount : 0) - 1));
    }
}
