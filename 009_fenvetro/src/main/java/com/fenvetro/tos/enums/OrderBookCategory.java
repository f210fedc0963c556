package com.fenvetro.tos.enums;

/**
 * Determines category of order/working
 */
public enum OrderBookCategory {
	/**
	 * INVALID is declared first and so has ordinal 0. Reordering changes the ordinals.
	 */
	INVALID,
	OTHER,
	WORKING,
	FILLED,
	CANCELLED,
}
