/*
 * Mark and volatility strategy settings kept separately for equities and futures, plus a list of
 * per-symbol overrides. DEFAULT is a single shared, mutable instance set to MID_POINT marks and
 * SMILE_APPROXIMATION volatility for both asset classes. Its setters and its overrides list
 * therefore change it for every code path that reads DEFAULT.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.NgOmsMarkStrategy;
import com.fenvetro.tos.enums.NgOmsVolatilityStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NgOmsMarkAndVolatilityParameters implements Serializable {

	private static final long serialVersionUID = 4175065362930419580L;

	public static final NgOmsMarkAndVolatilityParameters DEFAULT = new NgOmsMarkAndVolatilityParameters();

	static {
		DEFAULT.setEquitiesMarkStrategy(NgOmsMarkStrategy.MID_POINT);
		DEFAULT.setFuturesMarkStrategy(NgOmsMarkStrategy.MID_POINT);
		DEFAULT.setEquitiesVolatilityStrategy(NgOmsVolatilityStrategy.SMILE_APPROXIMATION);
		DEFAULT.setFuturesVolatilityStrategy(NgOmsVolatilityStrategy.SMILE_APPROXIMATION);
	}

	private NgOmsMarkStrategy equitiesMarkStrategy;
	private NgOmsMarkStrategy futuresMarkStrategy;
	private NgOmsVolatilityStrategy equitiesVolatilityStrategy;
	private NgOmsVolatilityStrategy futuresVolatilityStrategy;
	/**
	 * Starts as an empty list, so a new instance has no overrides rather than a null list.
	 */
	private List<NgOmsMarkAndVolatilityOverride> overrides = new ArrayList<>();

	public NgOmsMarkStrategy getEquitiesMarkStrategy() {
		return equitiesMarkStrategy;
	}

	public void setEquitiesMarkStrategy(NgOmsMarkStrategy equitiesMarkStrategy) {
		this.equitiesMarkStrategy = equitiesMarkStrategy;
	}

	public NgOmsMarkStrategy getFuturesMarkStrategy() {
		return futuresMarkStrategy;
	}

	public void setFuturesMarkStrategy(NgOmsMarkStrategy futuresMarkStrategy) {
		this.futuresMarkStrategy = futuresMarkStrategy;
	}

	public NgOmsVolatilityStrategy getEquitiesVolatilityStrategy() {
		return equitiesVolatilityStrategy;
	}

	public void setEquitiesVolatilityStrategy(NgOmsVolatilityStrategy equitiesVolatilityStrategy) {
		this.equitiesVolatilityStrategy = equitiesVolatilityStrategy;
	}

	public NgOmsVolatilityStrategy getFuturesVolatilityStrategy() {
		return futuresVolatilityStrategy;
	}

	public void setFuturesVolatilityStrategy(NgOmsVolatilityStrategy futuresVolatilityStrategy) {
		this.futuresVolatilityStrategy = futuresVolatilityStrategy;
	}

	/**
	 * Returns the live list, so adding to it changes this object's overrides directly.
	 */
	public List<NgOmsMarkAndVolatilityOverride> getOverrides() {
		return overrides;
	}

	/**
	 * Stores the given reference as-is; null is accepted and getOverrides will then return null.
	 */
	public void setOverrides(List<NgOmsMarkAndVolatilityOverride> overrides) {
		this.overrides = overrides;
	}
}
