/*
 * Accepts records of one MarketFieldRecord type and is named "~" plus the type name; valueOf
 * parses that same form back, so toString and valueOf round-trip.
 */
package com.fenvetro.tos.qdext.filters;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.StableSubscriptionFilter;
import com.fenvetro.qd.kit.FilterSyntaxException;
import com.fenvetro.qd.kit.RecordOnlyFilter;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.ThinkorswimSubscriptionFilterFactory;

public class RecordTypeFilter extends RecordOnlyFilter implements StableSubscriptionFilter {
	private final MarketFieldRecord type;
	private final String name;

	public RecordTypeFilter(MarketFieldRecord type) {
		super(ThinkorswimSubscriptionFilterFactory.SCHEME);
		this.type = type;
		name = "~" + type.getName();
	}

	/**
	 * Drops the first character and looks up the rest, so a spec of "~x" looks up "x". Any
	 * exception, including one from a null spec, is reported as a FilterSyntaxException.
	 */
	public static RecordTypeFilter valueOf(String spec) {
		try {
			String typeName = spec.substring("~".length());
			MarketFieldRecord type = MarketFieldRecord.findByName(typeName);
			return new RecordTypeFilter(type);
		} catch (Exception e) {
			throw new FilterSyntaxException("Invalid record type filter: " + spec);
		}
	}

	@Override
	public boolean acceptRecord(DataRecord record) {
		// Non-Thinkorswim records have no record type and are rejected.
		if (!(record instanceof ThinkorswimDataRecord)) {
			return false;
		}
		ThinkorswimDataRecord r = (ThinkorswimDataRecord) record;
		return r.getRecordType() == type;
	}

	@Override
	public String toString() {
		return name;
	}
}
