/*
 * Accepts only quote records for conversion-rate symbols, checking the record type first through a
 * RecordTypeFilter and then the symbol.
 */
package com.fenvetro.tos.qdext.filters;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.StableSubscriptionFilter;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimSubscriptionFilterFactory;
import com.fenvetro.tos.util.ForexSymbolUtil;

public class ConversionRateSymbolFilter implements StableSubscriptionFilter {
	private final RecordTypeFilter typeFilter = new RecordTypeFilter(MarketFieldRecord.QUOTE);

	@Override
	public boolean acceptRecord(DataRecord record, int cipher, String symbol) {
		if (!typeFilter.acceptRecord(record, cipher, symbol)) {
			return false;
		}
		// A non-zero cipher passes only when it is the wildcard; otherwise the plain symbol string
		// is tested without decoding.
		if (cipher != 0) {
			return ThinkorswimSubscriptionFilterFactory.isWildcardSymbol(cipher);
		} else {
			return ForexSymbolUtil.isConversionRateSymbol(symbol);
		}
	}

	@Override
	public String toString() {
		return "convrates";
	}

	@Override
	public StableSubscriptionFilter toStableFilter() {
		return this;
	}
}
