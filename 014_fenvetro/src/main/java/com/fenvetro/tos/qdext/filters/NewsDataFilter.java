/*
 * Record-only filter that accepts news, news history, latest-news, news-body and scan records,
 * rejecting records outside the Thinkorswim scheme. Unlike its sibling filters it is not a
 * StableSubscriptionFilter and names itself through getDefaultName.
 */
package com.fenvetro.tos.qdext.filters;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.kit.RecordOnlyFilter;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public class NewsDataFilter extends RecordOnlyFilter {

	public NewsDataFilter() {
		super(ThinkorswimDataScheme.getInstance());
	}

	@Override
	public boolean acceptRecord(DataRecord record) {
		if (!(record instanceof ThinkorswimDataRecord)) {
			return false;
		}
		ThinkorswimDataRecord tdr = (ThinkorswimDataRecord) record;
		switch (tdr.getRecordType()) {
			case LATEST_NEWS:
			case NEWS:
			case NEWS_BODY:
			case NEWS_HISTORY:
			case SCAN:
				return true;
			default:
				return false;
		}
	}

	@Override
	public String getDefaultName() {
		return "newsdata";
	}
}
