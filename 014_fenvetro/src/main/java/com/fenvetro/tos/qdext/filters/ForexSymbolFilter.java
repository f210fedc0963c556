/*
 * Accepts forex symbols for any record type: a non-zero cipher passes only if it is the wildcard,
 * and a plain symbol string is tested by ForexSymbolUtil without decoding.
 */
package com.fenvetro.tos.qdext.filters;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.StableSubscriptionFilter;
import com.fenvetro.tos.qdext.ThinkorswimSubscriptionFilterFactory;
import com.fenvetro.tos.util.ForexSymbolUtil;

public class ForexSymbolFilter implements StableSubscriptionFilter {
	@Override
	public boolean acceptRecord(DataRecord record, int cipher, String symbol) {
		if (cipher != 0) {
			return ThinkorswimSubscriptionFilterFactory.isWildcardSymbol(cipher);
		} else {
			return ForexSymbolUtil.isForexSymbol(symbol);
		}
	}

	@Override
	public String toString() {
		return "fxsymbol";
	}

	@Override
	public StableSubscriptionFilter toStableFilter() {
		return this;
	}
}
