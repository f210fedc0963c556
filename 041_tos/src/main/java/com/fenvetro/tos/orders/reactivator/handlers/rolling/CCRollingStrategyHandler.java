/*
 * Runs each covered-call rolling strategy in the context through a state machine chosen per
 * strategy. process builds one StrategyStateMachine and, when a rolling configuration exists, one
 * FakeStrategyStateMachine, both writing into the same result. A strategy goes to the fake machine
 * only when the configuration has an activation script for its account. WAIT_TRG strategies are
 * validated and then processed, WORKING ones are processed, and other statuses are left untouched.
 * A validation failure rejects that strategy and the loop continues.
 */
package com.fenvetro.tos.orders.reactivator.handlers.rolling;

import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderStrategyType;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;
import com.fenvetro.tos.orders.strategy.InstrumentClassProvider;
import com.fenvetro.tos.orders.strategy.roller.Comment;
import com.fenvetro.tos.orders.strategy.roller.FakeStrategyStateMachine;
import com.fenvetro.tos.orders.strategy.roller.IStrategyStateMachine;
import com.fenvetro.tos.orders.strategy.roller.OrderCreator;
import com.fenvetro.tos.orders.strategy.roller.RollingActivator;
import com.fenvetro.tos.orders.strategy.roller.RollingConfiguration;
import com.fenvetro.tos.orders.strategy.roller.StateValidationException;
import com.fenvetro.tos.orders.strategy.roller.StrategyIndex;
import com.fenvetro.tos.orders.strategy.roller.StrategyStateMachine;
import com.fenvetro.tos.orders.strategy.roller.StrategyStateValidator;

public class CCRollingStrategyHandler implements ReactivationHandler {
    private final OrderCreator orderCreator;
    private final RollingConfiguration rollingConfiguration;

    public CCRollingStrategyHandler(InstrumentClassProvider classProvider,
        RollingActivator activator,
        RollingConfiguration rollingConfiguration) {
        this.rollingConfiguration = rollingConfiguration;
        // The OrderCreator is built once and reused across every process call.
        // rollingConfiguration may be null and is passed to it as is.
        this.orderCreator = new OrderCreator(classProvider, activator, rollingConfiguration);
    }

    @Override
    public ReactivationResult process(ReactivationContext context) {
        ReactivationResult result = new ReactivationResult();
        StrategyIndex strategyIndex = context.getStrategyIndex();
        // The machines are rebuilt on each call, bound to this call's index, result and context,
        // so their activities land in the returned result.
        StrategyStateMachine stateMachine = new StrategyStateMachine(orderCreator, strategyIndex, result, rollingConfiguration, context);
        IStrategyStateMachine fakeStateMachine = null;
        // Without a configuration there is no fake machine, and every strategy uses the real one.
        if(rollingConfiguration != null) {
            fakeStateMachine = new FakeStrategyStateMachine(result, rollingConfiguration, context);
        }
        StrategyStateValidator stateValidator = new StrategyStateValidator(strategyIndex);

        for (long strategyId : context.getAllStrategyIds()) {
            OrderStrategy strategy = context.getUpdatedStrategy(strategyId);
            if (strategy.getStrategyType() != OrderStrategyType.COVERED_CALL_ROLLING) {
                continue;
            }
            CCRollingStrategy rollingStrategy = (CCRollingStrategy) strategy;
            // For example, with a script configured only for account 7, strategies of account 7 go
            // to the fake machine and all others to the real one.
            IStrategyStateMachine sm = fakeStateMachine != null && isHaveFakeStrategyScript(
                rollingConfiguration, rollingStrategy) ? fakeStateMachine : stateMachine;
            handleSafely(sm, stateValidator, rollingStrategy);
        }

        return result;
    }

    private static boolean isHaveFakeStrategyScript(RollingConfiguration rollingConfiguration, CCRollingStrategy rollingStrategy) {
        return rollingConfiguration != null && rollingConfiguration.getActivationScript(rollingStrategy.getAccountId()) != null;
    }

    private static void handleSafely(IStrategyStateMachine stateMachine,
        StrategyStateValidator stateValidator, CCRollingStrategy rollingStrategy) {
        // Only StateValidationException is caught here. Any other exception propagates out of
        // process and stops the loop.
        try {
            handle(stateMachine, stateValidator, rollingStrategy);
        } catch (StateValidationException e) {
            // The rejection goes through the same machine that was handling the strategy, and its
            // comment carries the validation description.
            stateMachine.updateStatus(rollingStrategy, OrderStatus.REJECTED,
                Comment.CURRENT_STATUS.getString(e.getDescription()));
        }
    }

    private static void handle(IStrategyStateMachine stateMachine,
        StrategyStateValidator stateValidator, CCRollingStrategy strategy) throws StateValidationException {
        // For WAIT_TRG, validation comes first, so a strategy that fails it is never passed to
        // processWaitTrg.
        OrderStatus status = strategy.getStatus();
        if (status == OrderStatus.WAIT_TRG) {
            stateValidator.validateWaitTrg(strategy);
            stateMachine.processWaitTrg(strategy);
        } else if (status == OrderStatus.WORKING) {
            stateMachine.processWorking(strategy);
        }
    }
}
