/*
 * Checks that a strategy waiting for its trigger or pending replacement has no updated orders in
 * the index. If any exist, it logs an error with the strategy id, status id and order ids, then
 * throws StateValidationException. Both checks share the same test, and the caller decides how to
 * handle the exception.
 */
package com.fenvetro.tos.orders.strategy.roller;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;

import java.util.List;

public class StrategyStateValidator {

    private static final Logging log = Logging.getLogging(StrategyStateValidator.class);
    private final StrategyIndex index;

    public StrategyStateValidator(StrategyIndex index) {
        this.index = index;
    }

    private static void logInvalidAndThrow(final OrderStrategy strategy, final String description)
        throws StateValidationException
    {
        // The exception message leaves out the strategy id; only the log line includes it.
        String invalidStateDescription = "in state " + strategy.getStatus().getId() + " " + description;
        log.error("Strategy " + strategy.getStrategyId() + " " + invalidStateDescription);
        throw new StateValidationException(invalidStateDescription);
    }

    public void validatePendingReplace(final OrderStrategy strategy) throws StateValidationException {
        validateNoOrders(strategy);
    }

    public void validateWaitTrg(final OrderStrategy strategy) throws StateValidationException {
        validateNoOrders(strategy);
    }

    private void validateNoOrders(final OrderStrategy strategy) throws StateValidationException {
        List<OrderData> updatedOrders = index.getUpdatedOrders(strategy);
        if (!updatedOrders.isEmpty()) {
            logInvalidAndThrow(strategy, "has orders: " + StrategyStateMachine.extractOrderIds(updatedOrders));
        }
    }

}
