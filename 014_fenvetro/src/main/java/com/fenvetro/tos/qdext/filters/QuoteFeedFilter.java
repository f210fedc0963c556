package com.fenvetro.tos.qdext.filters;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.kit.RecordOnlyFilter;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

/**
 * Covers the quote feed. Delayed mode drops profile, market-maker and book records; the other
 * accepted types pass in both modes.
 */
public class QuoteFeedFilter extends RecordOnlyFilter {
	private final boolean delayed;

	public QuoteFeedFilter() {
		// Defaults to the non-delayed feed.
		this(false);
	}

	public QuoteFeedFilter(boolean delayed) {
		super(ThinkorswimDataScheme.getInstance());
		this.delayed = delayed;
	}

	@Override
	public boolean acceptRecord(DataRecord record) {
		if (!(record instanceof ThinkorswimDataRecord)) {
			return false;
		}
		ThinkorswimDataRecord tdr = (ThinkorswimDataRecord) record;
		switch (tdr.getRecordType()) {
		// Quotes, trades, fundamental and summary are always accepted.
		case QUOTE:
		case TRADE:
		case FUNDAMENTAL:
		case SUMMARY:
			return true;
		// These records are not accepted in delayed mode.
		case PROFILE:
		case MARKET_MAKER:
		case BOOK:
			return !delayed;
		// History records are accepted only without aggregation.
		case TRADE_HISTORY:
		case QUOTE_HISTORY:
			// Aggregation period 0 means raw history. Aggregated series are rejected in both
			// modes.
			return tdr.getAggregationPeriod() == 0L;
		// Time & sale is always accepted.
		case TIME_AND_SALE:
			return true;
		default:
			return false;
		}
	}

	@Override
	public String toString() {
		return delayed ? "delayed" : "feed";
	}

}
