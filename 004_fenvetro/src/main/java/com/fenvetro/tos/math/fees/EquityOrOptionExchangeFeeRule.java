/*
 * Describes one exchange fee rule and decides whether it applies to a given instrument at a given
 * trade price. A rule matches when three tests all pass: its symbol equals the instrument's root
 * symbol or is the wildcard, its instrument type accepts the instrument, and the absolute price
 * passes one or two comparisons against fixed limits. Callers then read the fee through getFee.
 */
package com.fenvetro.tos.math.fees;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.ConditionOperator;

import java.io.Serializable;

import static java.lang.Math.abs;

public class EquityOrOptionExchangeFeeRule implements Serializable {
	private static final long serialVersionUID = -1141883783763466792L;
	
	public static final String WILDCARD_SYMBOL = "*";

	private final String symbol;
	private final FeeInstrumentType type;
	private final ConditionOperator conditionOne;
	private final double limitOne;
	private final ConditionOperator conditionTwo;
	private final double limitTwo;
	private final double fee;
	
	/**
	 * Single-condition form: conditionTwo stays null, so matches skips the second price test.
	 */
	public EquityOrOptionExchangeFeeRule(String symbol,FeeInstrumentType type, ConditionOperator condition, double limit, double fee) {
		this.symbol = symbol;
		this.type = type;
		this.conditionOne = condition;
		this.limitOne = limit;
		this.fee = fee;
		conditionTwo = null;
		limitTwo = 0.;
	}
	public EquityOrOptionExchangeFeeRule(String symbol, FeeInstrumentType type, ConditionOperator condition1, double limit1, ConditionOperator condition2, double limit2, double fee) {
		this.symbol = symbol;
		this.type = type;
		this.conditionOne = condition1;
		this.limitOne = limit1;
		this.conditionTwo = condition2;
		this.limitTwo = limit2;
		this.fee = fee;
	}
	/**
	 * The price sign is dropped first, so a price of -2.5 is tested as 2.5 against limitOne and,
	 * when present, limitTwo.
	 */
	public boolean matches(Instrument instrument, double price) {
		return matches(instrument) &&
			conditionOne.compareDouble(abs(price), limitOne) &&
			(conditionTwo == null || conditionTwo.compareDouble(abs(price), limitTwo));
	}

	/**
	 * A null instrument never matches. The wildcard accepts any root symbol, but the type test
	 * still applies.
	 */
	private boolean matches(Instrument instrument) {
		return instrument != null &&
			(symbol.equals(instrument.getRootSymbol()) || symbol.equals(WILDCARD_SYMBOL)) && type.matches(instrument);
	}
	public double getFee() {
		return fee;
	}
	@Override
	public String toString() {
		return symbol + ":  Type:" + type + ", operator:" + conditionOne.name() + ", limit:" + limitOne + ", operator: " + conditionTwo + ", limit: " + limitTwo + ", Fee:" + fee;
	}
}
