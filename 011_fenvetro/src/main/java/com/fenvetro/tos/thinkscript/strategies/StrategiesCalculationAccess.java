/*
 * Write-side access used during a strategy calculation: adding entry and exit orders, replacing
 * trade history, tracking the last closed entries, clearing a bar's orders, and reaching the
 * calculation state.
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.runtime.StrategyCalculator;

import java.util.List;

public interface StrategiesCalculationAccess extends StrategyCalculator {
    void addEntryOrder(IEntryOrder entryOrder);
    void addExitOrder(IExitOrder exitOrder);
    void setTradeHistory(List<StateRecord> tradeHistory);
    List<IEntryOrder> getLastClosedEntries();
    void addLastClosedEntries(List<IEntryOrder> orders);
    void deactivateAndRemoveAllExitOrdersOnBar(int barNumber);
    void deactivateAndRemoveAllEntryOrdersOnBar(int barNumber);
    IStrategyCalculationState getCalculationState();
}
