/*
 * A symbol paired with a volatility calculation strategy, where equality means the same symbol and
 * the same strategy constant. The symbol is fixed at construction and the strategy can be
 * replaced. equals, hashCode and toString all dereference both fields, so both must be non-null.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.VolatilityCalculationStrategy;

import java.io.Serializable;

public class VolatilityOverride implements Serializable {
	private static final long serialVersionUID = 1340229963517344268L;

	private final String symbol;
	private VolatilityCalculationStrategy strategy;

	public VolatilityOverride(String symbol, VolatilityCalculationStrategy strategy) {
		this.symbol = symbol;
		this.strategy = strategy;
	}

	public String getSymbol() {
		return symbol;
	}

	public VolatilityCalculationStrategy getStrategy() {
		return strategy;
	}

	public void setStrategy(VolatilityCalculationStrategy strategy) {
		this.strategy = strategy;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VolatilityOverride))
			return false;
		VolatilityOverride override = (VolatilityOverride) o;
		return symbol.equals(override.getSymbol()) && strategy == override.getStrategy();
	}

	@Override
	public int hashCode() {
		int result = symbol.hashCode();
		// Hashes strategy.getName() rather than the constant itself; strategies that are equal by
		// identity give the same name, so the result stays consistent with equals.
		result = 31 * result + strategy.getName().hashCode();
		return result;
	}

	@Override
	public String toString() {
		// Renders as "VolatilityOverride[<symbol>; <strategy name>]".
		return "VolatilityOverride[" + symbol + "; " + strategy.getName() + "]";
	}
}
