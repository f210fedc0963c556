/*
 * Accepts scan records whose decoded symbol the formula parser assigns to one watch-list type. The
 * record type is checked first through a SCAN RecordTypeFilter, then the symbol is decoded and
 * classified.
 */
package com.fenvetro.tos.qdext.filters;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.StableSubscriptionFilter;
import com.fenvetro.qd.kit.FilterSyntaxException;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimSubscriptionFilterFactory;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.formula.FormulaParser;

public class WatchListTypeFilter implements StableSubscriptionFilter {
	private final RecordTypeFilter typeFilter = new RecordTypeFilter(MarketFieldRecord.SCAN);
	private final WatchList.Type type;
	private final String name;

	/**
	 * Package-private; outside callers build instances through valueOf, whose spec form matches
	 * the name set here.
	 */
	WatchListTypeFilter(WatchList.Type type) {
		this.type = type;
		name = "wltype_" + type.name().toLowerCase();
	}

	public static WatchListTypeFilter valueOf(String spec) {
		try {
			// Removes the "wltype_" prefix and upper-cases the rest to match the enum constant, so
			// "wltype_x" looks up X; an unknown name or any other exception becomes a
			// FilterSyntaxException.
			String typeName = spec.substring("wltype_".length()).toUpperCase();
			WatchList.Type type = WatchList.Type.valueOf(typeName);
			return new WatchListTypeFilter(type);
		} catch (Exception e) {
			throw new FilterSyntaxException("Invalid watch list type filter: " + spec);
		}
	}

	@Override
	public boolean acceptRecord(DataRecord record, int cipher, String symbol) {
		if (!typeFilter.acceptRecord(record, cipher, symbol)) {
			return false;
		}
		symbol = ThinkorswimSubscriptionFilterFactory.SCHEME.getCodec().decode(cipher, symbol);
		return FormulaParser.getWatchListType(symbol) == type;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public StableSubscriptionFilter toStableFilter() {
		return this;
	}
}
