/*
 * Serializable holder for one trade limit: its type, the limit, the amount used, a list of
 * percentages and whether it is running or stopped, with the remaining balance derived from limit
 * and usage.
 */
package com.fenvetro.tos.orders.limits;

import com.fenvetro.tos.enums.TradeLimitType;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class TradeLimitData implements Serializable {

	private static final long serialVersionUID = 5237662872042425187L;

	private TradeLimitType type;
	private double limit;
	private double currentUsage;
	/**
	 * Defaults to an immutable empty list until setPercentage replaces it.
	 */
	private List<Integer> percentage = Collections.emptyList();
	private TradeLimitState state;

	public double getLimit() {
		return limit;
	}

	public void setLimit(double limit) {
		this.limit = limit;
	}

	public double getCurrentUsage() {
		return currentUsage;
	}

	public void setCurrentUsage(double currentUsage) {
		this.currentUsage = currentUsage;
	}

	public List<Integer> getPercentage() {
		return percentage;
	}

	public void setPercentage(List<Integer> percentage) {
		this.percentage = percentage;
	}

	public TradeLimitState getState() {
		return state;
	}

	public void setState(TradeLimitState state) {
		this.state = state;
	}

	/**
	 * Limit minus usage, e.g. a limit of 1000 with 250 used gives 750; the result goes negative
	 * once usage passes the limit.
	 */
	public double getTradeLimitBalance() {
		return limit - currentUsage;
	}

	/**
	 * @return the type
	 */
	public TradeLimitType getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(TradeLimitType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// The percentage list is left out of this text.
		return " TradeLimitData: [ " +
			"TradeLimitType:" + type +
			" Limit:" + limit +
			" currentUsage:" + currentUsage +
			" TradeLimitState:" + state +
			"]";
	}
}
