/*
 * Maps a market alert field to the quote coloring used for it. LAST, BID, ASK and MARK each have
 * their own coloring, and any other field gets COLORING_NONE.
 */
package com.fenvetro.tos.ui.user.alert.alertbook;

import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;

import java.util.HashMap;
import java.util.Map;

public class MarketAlertFieldMode {

	private static final Map<AlertField, FullQuoteColoring> COLORING;
	static {
		COLORING = new HashMap<>();
		COLORING.put(AlertField.LAST, FullQuoteColoring.COLORING_LAST);
		COLORING.put(AlertField.BID, FullQuoteColoring.COLORING_BID);
		COLORING.put(AlertField.ASK, FullQuoteColoring.COLORING_ASK);
		COLORING.put(AlertField.MARK, FullQuoteColoring.COLORING_MARK);
	}

	private MarketAlertFieldMode() {
	}

	public static FullQuoteColoring getByField(AlertField field) {
		// A null or unmapped field finds no entry, so COLORING_NONE is returned.
		return COLORING.getOrDefault(field, FullQuoteColoring.COLORING_NONE);
	}
}
