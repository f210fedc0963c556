package com.fenvetro.qd.kit;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.StableSubscriptionFilter;
import com.fenvetro.qd.SubscriptionFilter;

import java.util.regex.Pattern;

/**
 * A filter that decides by the record alone, whatever the symbol.
 */
public abstract class RecordOnlyFilter implements SubscriptionFilter {
    /**
     * @param scheme the scheme of the records the filter is for
     */
    protected RecordOnlyFilter(DataScheme scheme) {
    }

    /**
     * Returns the filter of the records whose names match the pattern (see {@link PatternFilter})
     * that follows the leading ':' or '~' of the specification, as in "~Message".
     *
     * @throws FilterSyntaxException when the specification is not valid
     */
    public static RecordOnlyFilter valueOf(String spec, DataScheme scheme) {
        if (spec.length() < 2 || (spec.charAt(0) != ':' && spec.charAt(0) != '~'))
            throw new FilterSyntaxException("Invalid record filter: " + spec);
        Pattern pattern = PatternFilter.compile(spec.substring(1), spec);
        return new RecordOnlyFilter(scheme) {
            @Override
            public boolean acceptRecord(DataRecord record) {
                return PatternFilter.matchesRecordName(pattern, record.getName());
            }

            @Override
            public String getDefaultName() {
                return spec;
            }
        };
    }

    /**
     * Returns whether records of the record are accepted.
     */
    public abstract boolean acceptRecord(DataRecord record);

    @Override
    public final boolean acceptRecord(DataRecord record, int cipher, String symbol) {
        return acceptRecord(record);
    }

    /**
     * Returns the filter in its stable form: the answers of a filter by record never change.
     */
    public StableSubscriptionFilter toStableFilter() {
        if (this instanceof StableSubscriptionFilter)
            return (StableSubscriptionFilter) this;
        return new StableSubscriptionFilter() {
            @Override
            public boolean acceptRecord(DataRecord record, int cipher, String symbol) {
                return RecordOnlyFilter.this.acceptRecord(record);
            }

            @Override
            public StableSubscriptionFilter toStableFilter() {
                return this;
            }

            @Override
            public String toString() {
                return RecordOnlyFilter.this.toString();
            }
        };
    }

    /**
     * Returns the name of the filter, its text form; null when it has none.
     */
    public String getDefaultName() {
        return null;
    }

    @Override
    public String toString() {
        String name = getDefaultName();
        return name != null ? name : super.toString();
    }
}
