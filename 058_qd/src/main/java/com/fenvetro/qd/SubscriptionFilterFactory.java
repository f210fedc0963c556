package com.fenvetro.qd;

/**
 * Makes filters from the terms of a filter specification (see
 * {@link com.fenvetro.qd.kit.CompositeFilters}).
 */
public interface SubscriptionFilterFactory {
    /**
     * Returns the filter that the term names, joined with "and" to the chained filter when that is
     * not null.
     *
     * @throws com.fenvetro.qd.kit.FilterSyntaxException when the term is not valid
     */
    SubscriptionFilter createFilter(String spec, SubscriptionFilter chainedFilter);
}
