/*
 * Supplies a margin result; the futures and forex results default to null for implementers without
 * them.
 */
package com.fenvetro.tos.math.validation.impl.data;

import com.ameritrade.jasom.margins.service.domain.MarginResult;

public interface MarginResultAvailable {

	MarginResult getMarginResult();

	default MarginResult getFuturesMarginResult() {
		return null;
	}

	default MarginResult getForexMarginResult() {
		return null;
	}

}
