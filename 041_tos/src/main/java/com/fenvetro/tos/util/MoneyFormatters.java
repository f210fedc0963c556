/*
 * Formats money and buying-power amounts for a currency, with DEFAULT as the shared
 * implementation.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.enums.Currency;

import java.io.Serializable;

public interface MoneyFormatters extends Serializable {

	// ================ public interface ================
	
	public static final MoneyFormatters DEFAULT = new Default();
	
	public String formatMoney(double value, Currency currency);
	public String formatMoneySpecial(double value, Currency currency);
	public String formatBP(double value, Currency currency);
	
	/**
	 * Ignores the currency and delegates to InstrumentFormatters or TradingFormatters; readResolve
	 * swaps each deserialized copy for the DEFAULT instance.
	 */
	final class Default implements MoneyFormatters {
		private static final long serialVersionUID = -1741707674034724303L;

		@Override
		public String formatMoney(double value, Currency currency) {
			return InstrumentFormatters.formatMoney(value);
		}

		@Override
		public String formatMoneySpecial(double value, Currency currency) {
			return InstrumentFormatters.formatMoneySpecial(value);
		}

		@Override
		public String formatBP(double value, Currency currency) {
			return TradingFormatters.formatBP(value);
		}
		
		private Object readResolve() {
			return DEFAULT;
		}
	}

}
