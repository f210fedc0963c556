/*
 * A per-symbol override that carries a mark strategy and a volatility strategy plus an id. copy()
 * returns a new instance with the same field values; the enum and String fields are shared, which
 * leaves no mutable state in common between the two.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.NgOmsMarkStrategy;
import com.fenvetro.tos.enums.NgOmsVolatilityStrategy;

import java.io.Serializable;

public class NgOmsMarkAndVolatilityOverride implements Serializable {

	private static final long serialVersionUID = 7422448238139554039L;

	private Long ngOmsId;
	private String symbol;
	private NgOmsMarkStrategy markStrategy;
	private NgOmsVolatilityStrategy volatilityStrategy;

	public NgOmsMarkAndVolatilityOverride() {
	}

	/**
	 * Package-private, so outside the package copy() is the only way to duplicate an instance.
	 */
	NgOmsMarkAndVolatilityOverride(NgOmsMarkAndVolatilityOverride override) {
		ngOmsId = override.ngOmsId;
		symbol = override.symbol;
		markStrategy = override.markStrategy;
		volatilityStrategy = override.volatilityStrategy;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public NgOmsMarkStrategy getMarkStrategy() {
		return markStrategy;
	}

	public void setMarkStrategy(NgOmsMarkStrategy markStrategy) {
		this.markStrategy = markStrategy;
	}

	public NgOmsVolatilityStrategy getVolatilityStrategy() {
		return volatilityStrategy;
	}

	public void setVolatilityStrategy(NgOmsVolatilityStrategy volatilityStrategy) {
		this.volatilityStrategy = volatilityStrategy;
	}

	public Long getNgOmsId() {
		return ngOmsId;
	}

	public void setNgOmsId(Long ngOmsId) {
		this.ngOmsId = ngOmsId;
	}

	public NgOmsMarkAndVolatilityOverride copy() {
		return new NgOmsMarkAndVolatilityOverride(this);
	}
}
