/*
 * Stores the entry-order mode, the maximum entry count and the trade size, and derives the
 * effective entry limit from the mode and count.
 */
package com.fenvetro.tos.thinkscript.strategies;

public class StrategyConfiguration {

	/**
	 * Mode 1, which is SINGLE_ENTRY_ORDER, with one entry and a trade size of 100.
	 */
	public static final StrategyConfiguration MOCK = new StrategyConfiguration(1, 1, 100);

	private int tradeSize;
	private int multipleOrdersAllowed;
	private int entryOrderCount;

	public StrategyConfiguration(StrategyConfiguration settings) {
		this(settings.getMultipleOrdersAllowed(), settings.getEntryOrderCount(), settings.getTradeSize());
	}

	/**
	 * Arguments come in the order mode, count, size, unlike the field declarations.
	 */
	public StrategyConfiguration(int multipleOrdersAllowed, int entryOrderCount, int tradeSize) {
		this.multipleOrdersAllowed = multipleOrdersAllowed;
		this.entryOrderCount = entryOrderCount;
		this.tradeSize = tradeSize;
	}

	public int getMultipleOrdersAllowed() {
		return multipleOrdersAllowed;
	}

	public void setMultipleOrdersAllowed(int multipleOrdersAllowed) {
		this.multipleOrdersAllowed = multipleOrdersAllowed;
	}

	public int getEntryOrderCount() {
		return entryOrderCount;
	}

	public void setEntryOrderCount(int entryOrderCount) {
		this.entryOrderCount = entryOrderCount;
	}

	public int getTradeSize() {
		return tradeSize;
	}

	public void setTradeSize(int tradeSize) {
		this.tradeSize = tradeSize;
	}

	/**
	 * Effective limit, never below 1. SINGLE_ENTRY_ORDER mode gives 1; otherwise the configured
	 * count is used, with 0 or a negative count also giving 1, so a count of 5 gives 5.
	 */
	public int getEntryOrdersCount() {
		if (getMultipleOrdersAllowed() == StrategySettings.SINGLE_ENTRY_ORDER)
			return 1;
		int entryOrdersCount = getEntryOrderCount();
		return entryOrdersCount > 0 ? entryOrdersCount : 1;
	}
}
