/*
 * Releases orders parked in WAIT_TRG once their conditions are met. An order is activated when it
 * has no trigger order or its trigger is FILLED, its trigger time has come, and, for a non-native
 * replace, exactly one non-final order is replacing its ref order. If the trigger ended in some
 * other final status, the order is canceled. If the trigger time is still ahead, the account is
 * scheduled for that time.
 */
package com.fenvetro.tos.orders.reactivator.handlers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;

import static com.fenvetro.tos.data.OrderData.isAllocationSlaveOrder;

public class ProcessWaitTrgOrderHandler implements ReactivationHandler {
    private static final Logging log = Logging.getLogging(ProcessWaitTrgOrderHandler.class);

    @Override
    public ReactivationResult process(ReactivationContext context) {
        ReactivationResult result = new ReactivationResult();
        long realTime = context.getRealTime();

        for (long orderId : context.getAllOrderIds()) {
            OrderData order = context.getUpdatedOrder(orderId);
            if (!isAllocationSlaveOrder(order)) {
                if (order.getStatus() == OrderStatus.WAIT_TRG) {
                    // A trigger id of 0 means there is no trigger order, which counts the same as
                    // a filled trigger.
                    OrderData trigger = order.getTriggerOrderId() == 0 ? null : context.getUpdatedOrder(order.getTriggerOrderId());

                    // Native replaces never wait on other replaces. A non-native replace waits
                    // while the number of live replacers of its ref is zero or more than one.
                    boolean wait_replace = order.isReplace() && !order.isNativeReplace() &&
                            !isSingleWorkingRefOrder(context, order.getRefOrderId());

                    // All three conditions must hold. Example: a trigger time of 10:00, a real
                    // time of 10:00 and no trigger activates at once, because the time check is
                    // inclusive.
                    if ((trigger == null || trigger.getStatus() == OrderStatus.FILLED) &&
                            order.getTriggerTime() <= realTime && !wait_replace) {
                        result.addActivity(context.activateWaitTrgOrders(order));
                    } else {
                        // A filled trigger never leads to a cancel. Any other final trigger status
                        // cancels the waiting order, with an empty comment.
                        if (trigger != null && trigger.getStatus() != OrderStatus.FILLED && trigger.getStatus().isFinal()) {
                            log.info("== Cancelling because of final trigger " + order.toVerboseLogString());
                            result.addActivity(context.changeOrderStatus(order.getOrderId(), OrderStatus.CANCELED, ""));
                        } else if (order.getTriggerTime() > realTime) {
                            result.setNextActivationTime(order.getAccountId(), order.getTriggerTime());
                        }
                    }
                }
            }
        }

        return result;
    }

    private static boolean isSingleWorkingRefOrder(ReactivationContext context, long refOrderId) {
        // A non-native replace always has to name a ref order; a zero id here throws instead of
        // counting.
        if (refOrderId == 0) {
            throw new IllegalArgumentException("ref_order_id is undefined");
        } else {
            int count = 0;
            for (long orderId : context.getAllOrderIds()) {
                OrderData order = context.getUpdatedOrder(orderId);
                if (order.isReplacingOrderId(refOrderId) && !order.isFinal()) {
                    // Stops at the second match, because two or more live replacers already settle
                    // the answer as false.
                    if (++count > 1) {
                        return false;
                    }
                }
            }
            // Returns false when no non-final order is replacing the ref order, as well as when
            // more than one is.
            return count == 1;
        }
    }
}
