/*
 * Immutable carrier of a symbol, its reference symbol and an active flag for the symbol column;
 * toString returns the raw symbol, so code unaware of this type still shows it.
 */
package com.fenvetro.tos.ui.user.fullquote;

public class SymbolFormattedValue {
	private final String symbol;
	private final String refSymbol;
	private final boolean isActive;

	public SymbolFormattedValue(String symbol, String refSymbol, boolean isActive) {
		this.symbol = symbol;
		this.refSymbol = refSymbol;
		this.isActive = isActive;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getRefSymbol() {
		return refSymbol;
	}

	public boolean isActive() {
		return isActive;
	}

	@Override
	public String toString() {
		return symbol;
	}
}
