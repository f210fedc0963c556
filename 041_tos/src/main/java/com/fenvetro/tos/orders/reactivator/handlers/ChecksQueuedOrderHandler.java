/*
 * Completes cancels aimed at queued orders. For every non-slave order in QUEUED status, the
 * handler searches the whole context for cancel orders that reference it. Each matching cancel
 * that is ACCEPTED or QUEUED is marked CANCEL_SUCCESS. If at least one matched, the queued order
 * itself becomes CANCELED.
 */
package com.fenvetro.tos.orders.reactivator.handlers;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;

import static com.fenvetro.tos.data.OrderData.isAllocationSlaveOrder;

public class ChecksQueuedOrderHandler implements ReactivationHandler {
    @Override
    public ReactivationResult process(ReactivationContext context) {
        ReactivationResult result = new ReactivationResult();
        
        for (long orderId : context.getAllOrderIds()) {
            OrderData order = context.getUpdatedOrder(orderId);
            if (!isAllocationSlaveOrder(order)) {
                if (order.getStatus() == OrderStatus.QUEUED) {
                    boolean canceled = false;
                    
                    // This is a nested scan over all ids, so the work grows with the square of the
                    // number of orders in the context.
                    for (long someOrderId : context.getAllOrderIds()) {
                        OrderData someOrder = context.getUpdatedOrder(someOrderId);
                        if (isSuitableCancel(someOrder, order)) {
                            result.addActivity(context.changeOrderStatus(someOrderId, OrderStatus.CANCEL_SUCCESS, ""));
                            // Every matching cancel is marked successful, not only the first one.
                            // Example: two ACCEPTED cancels that both reference the same queued
                            // order both become CANCEL_SUCCESS, followed by one CANCELED for the
                            // target.
                            canceled = true;
                        }
                    }
                    
                    if (canceled) {
                        result.addActivity(context.changeOrderStatus(orderId, OrderStatus.CANCELED, ""));
                    }
                }
            }
        }

        return result;
    }

    private static boolean isSuitableCancel(OrderData someOrder, OrderData order) {
        // The first clause excludes an order that references its own id. Cancels in any status
        // other than ACCEPTED or QUEUED are ignored.
        return someOrder.getOrderId() != order.getOrderId()
                && someOrder.getRefOrderId() == order.getOrderId()
                && someOrder.isCancel()
                && (someOrder.getStatus() == OrderStatus.ACCEPTED || someOrder.getStatus() == OrderStatus.QUEUED);
    }
}
