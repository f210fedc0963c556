/*
 * Holds the per-step matching state: pending entries not yet closed, entries and exits marked
 * active in the current step, and the running trade size. Each list is exposed only through an
 * unmodifiable view that reflects later adds and clears, so callers change the contents only
 * through the mark, add and clear methods. StrategiesLogic fills the active lists during a step
 * and empties them when it flushes them into the strategy core.
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.util.MutableInteger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class StrategyCalculationState implements IStrategyCalculationState {
	private final List<IEntryOrder> activeEntries = new ArrayList<IEntryOrder>();
	private final List<IEntryOrder> activeEntriesRO = Collections.unmodifiableList(activeEntries);

	private final List<IExitOrder> activeExits = new ArrayList<IExitOrder>();
	private final List<IExitOrder> activeExitsRO = Collections.unmodifiableList(activeExits);

	private final List<IEntryOrder> notMatchedEntryOrders = new ArrayList<IEntryOrder>();
	private final List<IEntryOrder> notMatchedEntryOrderRO = Collections.unmodifiableList(notMatchedEntryOrders);
	/**
	 * One shared instance that callers change in place rather than replace.
	 */
	private final MutableInteger tradeSize = new MutableInteger();

	@NotNull
	@Override
	public List<IEntryOrder> getAllNotMatchedEntryOrders() {
		return notMatchedEntryOrderRO;
	}

	@Override
	public void clearNotMatchedEntryOrders() {
		notMatchedEntryOrders.clear();
	}

	@Override
	public void addNotMatchedEntryOrder(IEntryOrder order) {
		notMatchedEntryOrders.add(order);
	}

	@NotNull
	@Override
	public List<IEntryOrder> getActiveEntries() {
		return activeEntriesRO;
	}

	@NotNull
	@Override
	public List<IExitOrder> getActiveExits() {
		return activeExitsRO;
	}

	@Override
	public void markEntryOrderAsActive(IEntryOrder order) {
		activeEntries.add(order);
	}

	@Override
	public void markExitOrderAsActive(IExitOrder order) {
		activeExits.add(order);
	}

	@Override
	public void markEntryOrderAsActive(List<IEntryOrder> orders) {
		// Copies the elements, so clearing the source list afterward keeps them here.
		activeEntries.addAll(orders);
	}

	public void markExitOrderAsActive(List<IExitOrder> orders) {
		activeExits.addAll(orders);
	}

	@Override
	public void clearActiveEntries() {
		activeEntries.clear();
	}

	@Override
	public void clearActiveExists() {
		activeExits.clear();
	}

	@Override
	@NotNull
	public MutableInteger getTradeSize() {
		return tradeSize;
	}

	@Override
	public boolean isStateClear() {
		// Stricter than isLastCalculationStepWasFinished: the pending entries must be empty as
		// well.
		return notMatchedEntryOrders.isEmpty() && activeEntries.isEmpty() && activeExits.isEmpty();
	}

	@Override
	public boolean isLastCalculationStepWasFinished() {
		return activeEntries.isEmpty() && activeExits.isEmpty();
	}
}
