/*
 * An immutable name/code pair for an exchange. toString returns the name alone, so a rendered list
 * of these shows names and not codes.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public class NgOmsExchangeData implements Serializable {
	private static final long serialVersionUID = -3209305913024574000L;

	private final String exchangeName;
	private final String exchangeCode;

	public NgOmsExchangeData(String exchangeName, String exchangeCode) {
		this.exchangeName = exchangeName;
		this.exchangeCode = exchangeCode;
	}

	public NgOmsExchangeData(NgOmsExchangeData data) {
		// Both fields are Strings, so sharing them gives an independent copy.
		this(data.exchangeName, data.exchangeCode);
	}

	public String getExchangeName() {
		return exchangeName;
	}

	public String getExchangeCode() {
		return exchangeCode;
	}

	@Override
	public String toString() {
		return exchangeName;
	}
}
