/*
 * Accepts candle subscriptions for bid, ask or mark prices with a time-based intraday period, on a
 * composite base symbol that has at least one non-forex component. The symbol is decoded from its
 * cipher form, parsed as a candle symbol, then checked in order: price type, period from record
 * and symbol, composite parse, and a forex test of each component. Any failed step rejects the
 * record.
 */
package com.fenvetro.tos.qdext.filters;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.StableSubscriptionFilter;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.ThinkorswimSubscriptionFilterFactory;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.ForexSymbolUtil;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.EnumSet;

public class BidAskChartDataFilter implements StableSubscriptionFilter {
	private static final EnumSet<CandlePrice> allowedPriceTypes = EnumSet.of(
		CandlePrice.BID, CandlePrice.ASK, CandlePrice.MARK);

	@Override
	public StableSubscriptionFilter toStableFilter() {
		return this;
	}

	@Override
	public boolean acceptRecord(DataRecord record, int cipher, String symbol) {
		// A null symbol or a non-candle record is rejected before decoding, since the period
		// lookup below casts to BaseCandleRecord.
		if (symbol == null || !(record instanceof BaseCandleRecord)) {
			return false;
		}
		symbol = ThinkorswimSubscriptionFilterFactory.SCHEME.getCodec().decode(cipher, symbol);
		CandleSymbol candleSymbol = CandleSymbol.valueOf(symbol);
		if (!allowedPriceTypes.contains(candleSymbol.getPrice())) {
			return false;
		}
		CandlePeriod period = CandleRecordUtil.detectPeriod((BaseCandleRecord) record, candleSymbol);
		// Only time-based intraday periods are accepted.
		if (!CandlePeriodUtil.isTimeBased(period) || CandlePeriodUtil.isDaily(period)) {
			return false;
		}
		// Check that this filter is valid for symbol.
		CompositeSymbol composite;
		try {
			composite = CompositeSymbol.parseSymbol(candleSymbol.getBaseSymbol());
		} catch (IllegalArgumentException e) {
			return false;
		}
		if (composite == null) {
			return false;
		}
		// Starts true and is cleared by any non-forex component: one forex and one non-forex
		// component give false and the record is accepted; only forex components, or none at all,
		// leave it true and the record is rejected.
		boolean allSymbolsForex = true;
		for (CompositeSymbol.Component component : composite) {
			allSymbolsForex &= ForexSymbolUtil.isForexSymbol(component.getSymbol());
		}
		return !allSymbolsForex;
	}

	@Override
	public String toString() {
		return "bacs";
	}
}
