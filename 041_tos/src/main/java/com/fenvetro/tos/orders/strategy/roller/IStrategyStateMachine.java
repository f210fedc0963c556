/*
 * Contract for rolling-strategy state handling: setting a status with an optional comment, and
 * processing strategies in wait-trigger or working state.
 */
package com.fenvetro.tos.orders.strategy.roller;

import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.enums.OrderStatus;

import org.jetbrains.annotations.Nullable;

public interface IStrategyStateMachine {
    void updateStatus(CCRollingStrategy strategy, OrderStatus status, @Nullable String comment);

    void processWaitTrg(CCRollingStrategy strategy);

    void processWorking(CCRollingStrategy strategy);
}
