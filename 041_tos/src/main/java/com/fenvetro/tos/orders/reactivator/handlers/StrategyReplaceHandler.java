/*
 * Resolves replace strategies waiting in PENDING_REPLACE. Each one is validated first, then every
 * other non-final strategy that shares its reference is pushed toward cancellation: another
 * pending replace goes straight to CANCELED, and any other strategy not already in PENDING_CANCEL
 * goes to PENDING_CANCEL. Only when no such competitor is found is the replace moved to WAIT_TRG.
 * If validation fails, the strategy is REJECTED with a comment, and the pass continues with the
 * remaining strategies.
 */
package com.fenvetro.tos.orders.reactivator.handlers;

import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;
import com.fenvetro.tos.orders.strategy.roller.Comment;
import com.fenvetro.tos.orders.strategy.roller.StateValidationException;
import com.fenvetro.tos.orders.strategy.roller.StrategyStateValidator;

public class StrategyReplaceHandler implements ReactivationHandler {
    @Override
    public ReactivationResult process(ReactivationContext context) {
        ReactivationResult result = new ReactivationResult();
        StrategyStateValidator validator = new StrategyStateValidator(context.getStrategyIndex());
        long[] strategyIds = context.getAllStrategyIds();
        // the loop goes from the last strategy id in the array to the first one
        for (int i = strategyIds.length - 1; i >= 0; i--) {
            OrderStrategy strategy = context.getUpdatedStrategy(strategyIds[i]);
            handleSafely(context, result, validator, strategy);
        }
        return result;
    }

    private static void handleSafely(ReactivationContext context, ReactivationResult result,
        StrategyStateValidator validator, OrderStrategy strategy)
    {
        try {
            handle(context, validator, strategy, result); // it is safe to call all validations here
        } catch (StateValidationException e) {
            result.addActivity(context.changeStrategyStatus(
                strategy.getStrategyId(),
                OrderStatus.REJECTED,
                Comment.CURRENT_STATUS.getString(e.getDescription()))
            );
        }
    }

    private static void handle(ReactivationContext context, StrategyStateValidator validator, OrderStrategy strategy,
                               ReactivationResult result) throws StateValidationException
    {
        long strategyId = strategy.getStrategyId();
        if (strategy.isReplace() && strategy.getStatus() == OrderStatus.PENDING_REPLACE) {
            validator.validatePendingReplace(strategy);
            // Every non-final competitor is counted, including those already in PENDING_CANCEL.
            // They get no new activity but still keep the replace waiting.
            int activeStrategiesByRefOrderId = 0;
            // Each pending replace scans every strategy, so a pass costs up to n² lookups for n
            // strategies.
            for (long anotherStrategyId : context.getAllStrategyIds()) { // O(n) scan over all strategies
                OrderStrategy anotherStrategy = context.getUpdatedStrategy(anotherStrategyId);
                if (strategyId != anotherStrategyId && isSameRefOrderId(strategy, anotherStrategy)
                        && !anotherStrategy.getStatus().isFinal()) {
                    activeStrategiesByRefOrderId++;
                    if (anotherStrategy.getStatus() == OrderStatus.PENDING_REPLACE) {
                        result.addActivity(context.changeStrategyStatus(anotherStrategyId, OrderStatus.CANCELED));
                    } else if (anotherStrategy.getStatus() != OrderStatus.PENDING_CANCEL) {
                        result.addActivity(context.changeStrategyStatus(anotherStrategyId, OrderStatus.PENDING_CANCEL));
                    }
                }
            }
            // Example: replace A has reference R, and a WORKING strategy has order id R. That
            // strategy is counted and set to PENDING_CANCEL, and A stays pending. A later pass
            // that finds it final moves A to WAIT_TRG.
            if (activeStrategiesByRefOrderId == 0) { // no active strategies linked by ref_id are looked up -> proceed with replace
                result.addActivity(context.changeStrategyStatus(strategyId, OrderStatus.WAIT_TRG));
            }
        }
    }

    private static boolean isSameRefOrderId(OrderStrategy strategy, OrderStrategy anotherStrategy) {
        long refStrategyId = strategy.getRefStrategyId();
        // Two strategies match if the other strategy's order id equals this strategy's reference
        // id, or if both carry the same reference id.
        return anotherStrategy.getOrderId() == refStrategyId || anotherStrategy.getRefStrategyId() == refStrategyId;
    }
}
