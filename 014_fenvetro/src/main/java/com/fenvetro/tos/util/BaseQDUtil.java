/*
 * Builds subscription filters from text specs; CompositeFilters parses each spec against one
 * shared filter factory.
 */
package com.fenvetro.tos.util;

import com.fenvetro.qd.SubscriptionFilter;
import com.fenvetro.qd.SubscriptionFilterFactory;
import com.fenvetro.qd.kit.CompositeFilters;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimSubscriptionFilterFactory;

public class BaseQDUtil {
    private BaseQDUtil() {}

    private static final SubscriptionFilterFactory FILTER_FACTORY = new ThinkorswimSubscriptionFilterFactory();

    public static SubscriptionFilter createCompositeFilter(String spec) {
        return CompositeFilters.valueOf(spec, FILTER_FACTORY);
    }

    /**
     * Delegates to RECORD_TYPE_FILTER, which prefixes each record's name with "~", joins them with
     * commas and passes the spec back to createCompositeFilter.
     */
    public static SubscriptionFilter createRecordTypeFilter(
            MarketFieldRecord record, MarketFieldRecord... records)
    {
        return BaseQDFilterBuilder.RECORD_TYPE_FILTER.createFilter(record, records);
    }
}
