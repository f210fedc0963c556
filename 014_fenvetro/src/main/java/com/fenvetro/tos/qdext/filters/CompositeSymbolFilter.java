/*
 * Accepts subscriptions whose decoded symbol has a base part that parses as a true composite,
 * passing wildcard ciphers straight through and rejecting spread symbols and unparsable ones.
 */
package com.fenvetro.tos.qdext.filters;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.StableSubscriptionFilter;
import com.fenvetro.tos.qdext.ThinkorswimSubscriptionFilterFactory;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.FutureSymbolUtil;
import com.dxfeed.event.market.MarketEventSymbols;

public class CompositeSymbolFilter implements StableSubscriptionFilter {
	@Override
	public StableSubscriptionFilter toStableFilter() {
		return this;
	}

	@Override
	public String toString() {
		return "compsymbol";
	}

	@Override
	public boolean acceptRecord(DataRecord dataRecord, int cipher, String symbol) {
		// Wildcard ciphers are accepted before decoding, so no symbol string is needed for them.
		if (cipher != 0 && ThinkorswimSubscriptionFilterFactory.isWildcardSymbol(cipher)) {
			return true;
		}
		symbol = ThinkorswimSubscriptionFilterFactory.SCHEME.getCodec().decode(cipher, symbol);
		if (symbol == null || FutureSymbolUtil.isSpreadSymbol(symbol)) {
			return false;
		}
		CompositeSymbol composite;
		try {
			// Attributes are stripped before parsing; a parse error or a null result rejects the
			// record.
			composite = CompositeSymbol.parseSymbol(MarketEventSymbols.getBaseSymbol(symbol));
		} catch (IllegalArgumentException e) {
			return false;
		}
		return composite != null && composite.isTrueComposite();
	}
}
