/*
 * Carries an account's base currency instrument and forex trading type, and uses them to pick the
 * cost calculation method for an instrument.
 */
package com.fenvetro.tos.data.balance;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.CostCalcMethod;
import com.fenvetro.tos.enums.ForexTradingType;

import java.io.Serializable;

public class PortfolioProperties implements Serializable {
	private static final long serialVersionUID = 7226671698857356470L;
	private final Instrument baseCurrency;
	private final ForexTradingType forexTradingType;

	public PortfolioProperties(Instrument baseCurrency, ForexTradingType forexTradingType) {
		this.baseCurrency = baseCurrency;
		this.forexTradingType = forexTradingType;
	}

	public Instrument getBaseCurrency() {
		return baseCurrency;
	}

	public ForexTradingType getForexTradingType() {
		return forexTradingType;
	}	

	/**
	 * Forex instruments use the method of the forex trading type, and every other instrument uses
	 * FIFO.
	 */
	public CostCalcMethod resolveCostCalcMethod(Instrument instrument) {
		return instrument.isForex() ? forexTradingType.getCostCalcMethod() : CostCalcMethod.FIFO;
	}	

}
