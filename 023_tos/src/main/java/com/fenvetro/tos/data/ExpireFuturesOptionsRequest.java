/*
 * Serializable, immutable request for expiring the options on a futures symbol. It carries the
 * options symbol pattern, the settlement price and mode, and separate transfer times for
 * assignments, exercises and out-of-the-money options. The times are stored as epoch milliseconds.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Date;

public class ExpireFuturesOptionsRequest implements Serializable {

	private static final long serialVersionUID = -1732728004948518018L;

	private final String futuresSymbol;
	private final String optionsSymbolPattern;
	private final double settlementPrice;
	private final FutureOptionSettlementMode settlementMode;
	private final long transferTimeForAssignments;
	private final long transferTimeForExercises;
	private final long transferTimeForOtm;

	public ExpireFuturesOptionsRequest(String futuresSymbol, String optionsSymbolPattern, double settlementPrice,
		FutureOptionSettlementMode settlementMode, Date transferTimeForAssignments, Date transferTimeForExercises,
		Date transferTimeForOtm) {
		this.futuresSymbol = futuresSymbol;
		this.optionsSymbolPattern = optionsSymbolPattern;
		this.settlementPrice = settlementPrice;
		this.settlementMode = settlementMode;
		// Each Date argument must be non-null, since getTime() on null throws NullPointerException
		// during construction.
		this.transferTimeForAssignments = transferTimeForAssignments.getTime();
		this.transferTimeForExercises = transferTimeForExercises.getTime();
		this.transferTimeForOtm = transferTimeForOtm.getTime();
	}

	public String getFuturesSymbol() {
		return futuresSymbol;
	}

	public String getOptionsSymbolPattern() {
		return optionsSymbolPattern;
	}

	public double getSettlementPrice() {
		return settlementPrice;
	}

	public FutureOptionSettlementMode getSettlementMode() {
		return settlementMode;
	}

	public Date getTransferTimeForAssignments() {
		// A new Date is built on each call, so changing the returned object leaves this request
		// unchanged.
		return new Date(transferTimeForAssignments);
	}

	public Date getTransferTimeForExercises() {
		return new Date(transferTimeForExercises);
	}

	public Date getTransferTimeForOtm() {
		return new Date(transferTimeForOtm);
	}
}
