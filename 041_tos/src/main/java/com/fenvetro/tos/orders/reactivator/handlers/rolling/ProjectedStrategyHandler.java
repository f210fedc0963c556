/*
 * Moves covered-call rolling strategies that wait for a projected order to WAIT_TRG once the
 * account's balance in the rolled instrument is no larger than the strategy quantity. Strategies
 * of any other type or state get no activity.
 */
package com.fenvetro.tos.orders.reactivator.handlers.rolling;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;

public class ProjectedStrategyHandler implements ReactivationHandler {

    @Override
    public ReactivationResult process(ReactivationContext context) {
        ReactivationResult result = new ReactivationResult();

        for (long strategyId : context.getAllStrategyIds()) {
            OrderStrategy strategy = context.getUpdatedStrategy(strategyId);

            if (strategy instanceof CCRollingStrategy) {
                CCRollingStrategy rollingStrategy = (CCRollingStrategy) strategy;

                if (rollingStrategy.isWaitProjectedOrder()) {
                    double balanceQuantity = findBalanceQuantity(context, rollingStrategy);

                    // For example, a balance of 3 with quantity 5 gives 3 <= 5, so the strategy
                    // moves to WAIT_TRG. A balance of 6 leaves it waiting.
                    if (balanceQuantity <= strategy.getQuantity()) {
                        result.addActivity(context.changeStrategyStatus(strategy.getStrategyId(), OrderStatus.WAIT_TRG));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Finds the position by the symbol of the rolled instrument's underlying, then the balance for
     * the rolled instrument itself. A missing position or balance counts as zero.
     */
    private static double findBalanceQuantity(ReactivationContext context, CCRollingStrategy rollingStrategy) {
        Account account = context.getStrategyIndex().getAccount(rollingStrategy.getAccountId());

        Instrument rootInstrument = rollingStrategy.getRolledInstrument().getUnderlyingInstrument();
        Position position = account.getPosition(rootInstrument.getSymbol());

        if (position == null) {
            return 0;
        }

        Balance balance = position.findBalance(rollingStrategy.getRolledInstrument());

        return balance != null ? balance.getBalance() : 0;
    }
}
