/*
 * Cancels a working leg of a pair order once its partner leg has ended without filling. Only
 * non-final, non-slave orders whose group type is PAIR are checked. The partner is found by asking
 * the pair trading condition for the other order id.
 */
package com.fenvetro.tos.orders.reactivator.handlers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;

import static com.fenvetro.tos.data.OrderData.isAllocationSlaveOrder;

public class CheckPairOrdersHandler implements ReactivationHandler {
    private static final Logging log = Logging.getLogging(CheckPairOrdersHandler.class);

    @Override
    public ReactivationResult process(ReactivationContext context) {
        ReactivationResult result = new ReactivationResult();
        
        for (long orderId : context.getAllOrderIds()) {
            OrderData order = context.getUpdatedOrder(orderId);
            if (!isAllocationSlaveOrder(order)) {
                if (!order.getStatus().isFinal()) {
                    if (order.getOrderGroupType() == OrderGroupType.PAIR) {
                        // The other id is resolved relative to this order, so the check works from
                        // either leg of the pair.
                        OrderData other = context.getUpdatedOrder(order.getPairTradingCondition().getOtherOrderId(order));
                        // If the partner lookup returns null, this leg is left untouched.
                        if (other != null) {
                            // A FILLED partner keeps this leg working. Any other final partner
                            // status cancels it, with an empty comment.
                            if (other.getStatus() != OrderStatus.FILLED && other.getStatus().isFinal()) {
                                log.info("== Cancelling because of final other order in pair "
                                    + order.toVerboseLogString());
                                result.addActivity(context.changeOrderStatus(orderId, OrderStatus.CANCELED, ""));
                            }
                        }
                    }
                }
            }
        }

        return result;
    }
}
