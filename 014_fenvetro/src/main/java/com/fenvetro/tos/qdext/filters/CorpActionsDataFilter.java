/*
 * Record-only filter over the Thinkorswim scheme that accepts the five corporate-action record
 * types, whatever the symbol.
 */
package com.fenvetro.tos.qdext.filters;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.StableSubscriptionFilter;
import com.fenvetro.qd.kit.RecordOnlyFilter;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public class CorpActionsDataFilter extends RecordOnlyFilter implements StableSubscriptionFilter {
	public CorpActionsDataFilter() {
		super(ThinkorswimDataScheme.getInstance());
	}

	@Override
	public boolean acceptRecord(DataRecord record) {
		// Records outside the Thinkorswim scheme carry no record type to switch on and are
		// rejected.
		if (!(record instanceof ThinkorswimDataRecord)) {
			return false;
		}
		ThinkorswimDataRecord tdr = (ThinkorswimDataRecord) record;
		switch (tdr.getRecordType()) {
		case DIVIDEND_HISTORY:
		case SPLIT_HISTORY:
		case EARNINGS_HISTORY:
		case CONFERENCE_CALL_HISTORY:
		case NEXT_CORP_ACTIONS:
			return true;
		// Every other record type, including news and candles, is rejected.
		default:
			return false;
		}
	}

	@Override
	public String toString() {
		return "corpactions";
	}
}
