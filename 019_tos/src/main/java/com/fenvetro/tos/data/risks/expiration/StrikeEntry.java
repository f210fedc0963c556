/*
 * Presents one option balance as a row of strike details. Each getter reads live from the
 * balance's instrument, so nothing is cached.
 */
package com.fenvetro.tos.data.risks.expiration;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Balance;

/**
 * Represents information similar to {@link Balance} of an option.
 *
 */
public class StrikeEntry {

	private final Balance balance;
	private final CoercedStrikeCalculator coercedStrikeCalculator;

	public StrikeEntry(Balance balance, CoercedStrikeCalculator coercedStrikeCalculator) {
		this.balance = balance;
		this.coercedStrikeCalculator = coercedStrikeCalculator;
	}

	public double getStrike() {
		return balance.getInstrument().getStrike();
	}

	public double getStockPrice() {
		return balance.getInstrument().getUnderlyingInstrument().getPrice();
	}

	public String getType() {
		// Returns the character code of the call or put side as a string.
		return balance.getInstrument().getOptionType().getCallPut().getCharCodeString();
	}

	public double getQuantity() {
		return balance.getBalance();
	}

	public double getITM() {
		// Returns the instrument's OTM raw value, computed with the coerced strike calculator,
		// with its sign flipped.
		return -balance.getInstrument().getOTMRawValue(coercedStrikeCalculator);
	}

}
