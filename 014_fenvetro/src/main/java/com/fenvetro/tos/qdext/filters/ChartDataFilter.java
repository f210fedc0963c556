/*
 * Record-only filter over the Thinkorswim scheme that accepts candle, corporate-action history and
 * news records, plus trade history whose acceptance depends on the pure flag.
 */
package com.fenvetro.tos.qdext.filters;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.StableSubscriptionFilter;
import com.fenvetro.qd.kit.RecordOnlyFilter;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public class ChartDataFilter extends RecordOnlyFilter implements StableSubscriptionFilter {
	/**
	 * When true, trade history passes only without aggregation, and toString reports
	 * "purechartdata" instead of "chartdata".
	 */
	private final boolean pure;

	public ChartDataFilter(boolean pure) {
		super(ThinkorswimDataScheme.getInstance());
		this.pure = pure;
	}

	@Override
	public boolean acceptRecord(DataRecord record) {
		if (!(record instanceof ThinkorswimDataRecord)) {
			return false;
		}
		ThinkorswimDataRecord tdr = (ThinkorswimDataRecord) record;
		switch (tdr.getRecordType()) {
		case TRADE_HISTORY:
			// With pure set, a trade-history record with aggregation period 0 passes and one with
			// any other period fails.
			return !pure || tdr.getAggregationPeriod() == 0L;
		case CANDLE:
		case DIVIDEND_HISTORY:
		case SPLIT_HISTORY:
		case EARNINGS_HISTORY:
		case CONFERENCE_CALL_HISTORY:
		case NEWS_HISTORY:
		case LATEST_NEWS:
		case NEWS_BODY:
			return true;
		default:
			return false;
		}
	}

	@Override
	public String toString() {
		return pure ? "purechartdata" : "chartdata";
	}
}
