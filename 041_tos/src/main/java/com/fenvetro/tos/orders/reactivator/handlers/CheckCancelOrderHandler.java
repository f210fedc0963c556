/*
 * Rejects pending cancel requests whose target order is already final. For each order in the
 * context that is not an allocation slave, is a cancel, is immediately cancellable and is not
 * itself final, the handler reads the order named by its ref order id. If that order's status is
 * final, the cancel goes to REJECTED with an empty comment.
 */
package com.fenvetro.tos.orders.reactivator.handlers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;

import static com.fenvetro.tos.data.OrderData.isAllocationSlaveOrder;

public class CheckCancelOrderHandler implements ReactivationHandler {
    private static final Logging log = Logging.getLogging(CheckCancelOrderHandler.class);

    @Override
    public ReactivationResult process(ReactivationContext context) {
        ReactivationResult result = new ReactivationResult();

        for (long orderId : context.getAllOrderIds()) {
            OrderData order = context.getUpdatedOrder(orderId);
            if (!isAllocationSlaveOrder(order)) {
                if (order.isCancel()) {
                    if (order.isImmediatelyCancellable()) {
                        if (!order.isFinal()) {
                            // The referenced order is read without a null check, so it has to be
                            // present in the context.
                            OrderData ref = context.getUpdatedOrder(order.getRefOrderId());
                            // The cancel's own finality is checked with isFinal() on the order,
                            // while the target's is checked through its status.
                            if (ref.getStatus().isFinal()) {
                                log.info("== Canceled order is already in final state. Rejecting "
                                    + order.toVerboseLogString());
                                result.addActivity(context.changeOrderStatus(orderId, OrderStatus.REJECTED, ""));
                            }
                        }
                    }
                }
            }
        }

        return result;
    }
}
