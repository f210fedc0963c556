package com.fenvetro.tos.thinkscript.strategies;

/**
 * Values for multipleOrdersAllowed: 1, 2 and 3, from most to least restrictive.
 */
public interface StrategySettings {
	/**
	 * Allow single entry order only
	 */
	int SINGLE_ENTRY_ORDER = 1;

	/**
	 * Allow a single entry order per strategy
	 */
	int SINGLE_ENTRY_FOR_EACH_TYPE = SINGLE_ENTRY_ORDER + 1;
	
	/**
	 * Allow multiple entry orders
	 */
	int MULTIPLE_ORDERS = SINGLE_ENTRY_FOR_EACH_TYPE + 1;
}
