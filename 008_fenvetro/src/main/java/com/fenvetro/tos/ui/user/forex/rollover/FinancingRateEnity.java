/*
 * Adapts two financing results for the same instrument, one for a long and one for a short
 * position, plus the price used, into a row of the overnight rate table. Only the symbol, the
 * profit and loss figures and the long close price are backed by data. The conversion rate,
 * quantity, both open prices and the short close price throw UnsupportedOperationException, and
 * setting the quantity does nothing.
 */
package com.fenvetro.tos.ui.user.forex.rollover;

import com.fenvetro.tos.forex.financing.FinancingResult;

/**
 * Representation of a row in overnight rate dialog data grid
 */
public class FinancingRateEnity implements OvernightRateEntity {
	private final FinancingResult longFinancingResult;
	private final FinancingResult shortFinancingResult;
	private final double price;

	public FinancingRateEnity(FinancingResult longFinancingResult, FinancingResult shortFinancingResult, double price) {
		this.longFinancingResult = longFinancingResult;
		this.shortFinancingResult = shortFinancingResult;
		this.price = price;
	}

	@Override
	public String getSymbol() {
		// Only the long result is read for the symbol.
		return  longFinancingResult.getInstrument().getSymbol();
	}

	@Override
	public double getConversionRate() {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getQuantity() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setQuantity(double quantity) {

	}

	@Override
	public double getLongPL() {
		// The unconverted figures are counter-currency amounts, while the Converted getters below
		// return each result's financing value.
		return longFinancingResult.getCounterCurrencyUnits();
	}

	@Override
	public double getShortPL() {
		return shortFinancingResult.getCounterCurrencyUnits();
	}

	@Override
	public double getConvertedLongPL() {
		return longFinancingResult.getFinancingValue();
	}

	@Override
	public double getConvertedShortPL() {
		return shortFinancingResult.getFinancingValue();
	}

	@Override
	public double getLongClosePrice() {
		// Returns the price passed to the constructor.
		return price;
	}

	@Override
	public double getLongOpenPrice() {
		throw new UnsupportedOperationException("Long Open Price cannot be calculated for GAIN accounts");
	}

	@Override
	public double getShortClosePrice() {
		throw new UnsupportedOperationException("Short Close Price cannot be calculated for GAIN accounts");
	}

	@Override
	public double getShortOpenPrice() {
		throw new UnsupportedOperationException("Short Open Price cannot be calculated for GAIN accounts");
	}
}
