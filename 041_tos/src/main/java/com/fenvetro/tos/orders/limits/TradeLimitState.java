/*
 * The two states a trade limit can be in: running or stopped.
 */
package com.fenvetro.tos.orders.limits;

public enum TradeLimitState {
	/**
	 * Running
	 */
	RUNNING,

	/**
	 * Stopped
	 */
	STOPPED
}
