/*
 * Defines the working state of a strategy calculation: a running trade size, entry orders not yet
 * matched by an exit, and lists of active entries and exits, each with its own clear operation.
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.util.MutableInteger;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Used to manage strategy calculation state
 */
public interface IStrategyCalculationState {

    @NotNull
    MutableInteger getTradeSize();

    @NotNull
    List<IEntryOrder> getAllNotMatchedEntryOrders();

    void addNotMatchedEntryOrder(IEntryOrder order);

    boolean isLastCalculationStepWasFinished();

    void markExitOrderAsActive(IExitOrder exitOrder);

    void clearNotMatchedEntryOrders();

    void markEntryOrderAsActive(IEntryOrder order);

    void markEntryOrderAsActive(List<IEntryOrder> orders);

    boolean isStateClear();

    void clearActiveEntries();

    void clearActiveExists();

    @NotNull
    List<IEntryOrder> getActiveEntries();

    @NotNull
    List<IExitOrder> getActiveExits();
}
