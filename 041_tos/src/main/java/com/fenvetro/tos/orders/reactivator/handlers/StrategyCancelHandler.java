/*
 * Finishes cancellation of strategies in PENDING_CANCEL. For each such strategy it places a cancel
 * for every order that is not itself a cancel, is not final, and has no active or successful
 * cancel in the order index. The strategy is marked CANCELED only when none of its orders is
 * non-final. Strategies in any other status are left unchanged.
 */
package com.fenvetro.tos.orders.reactivator.handlers;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataFactory;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;

import java.util.List;

public class StrategyCancelHandler implements ReactivationHandler {
    @Override
    public ReactivationResult process(ReactivationContext context) {
        ReactivationResult result = new ReactivationResult();
        for (long strategyId : context.getAllStrategyIds()) {
            OrderStrategy strategy = context.getUpdatedStrategy(strategyId);
            handle(context, strategy, result);
        }
        return result;
    }

    private static void handle(ReactivationContext context, OrderStrategy strategy, ReactivationResult result) {
        long strategyId = strategy.getStrategyId();
        // The final check reads each order's current state, so a strategy whose orders only just
        // received cancels stays PENDING_CANCEL in this pass. A strategy with no orders is marked
        // CANCELED at once.
        if (strategy.getStatus() == OrderStatus.PENDING_CANCEL) {
            boolean hasStrategyActiveOrder = false;
            List<OrderData> strategyOrders = context.getStrategyIndex().getUpdatedOrders(strategy);
            for (OrderData order : strategyOrders) {
                if (!order.isFinal()) { // if any order within strategy isn't final - mark strategy pending ("not final")
                    hasStrategyActiveOrder = true;
                }
                if (shallBeCancelled(context, order)) {
                    OrderData cancelOrder = OrderDataFactory.createCancelOrder(order);
                    result.addActivity(context.placeNewOrders(cancelOrder));
                }
            }
            if (!hasStrategyActiveOrder) {
                // if all orders, within strategy, are in a final state - mark strategy final ("canceled")
                result.addActivity(context.changeStrategyStatus(strategyId, OrderStatus.CANCELED));
            }
        }
    }

    /**
     * Together these three checks stop a cancel from being issued for a cancel, for a finished
     * order, or a second time.
     */
    private static boolean shallBeCancelled(ReactivationContext context, OrderData order) {
        return !order.isCancel() && !order.isFinal() &&
            !context.getOrderIndex().hasActiveOrSuccesfulCancel(order);
    }
}
