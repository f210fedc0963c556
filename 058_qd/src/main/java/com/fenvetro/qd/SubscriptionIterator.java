package com.fenvetro.qd;

/**
 * A subscription handed on to be read: every {@link com.fenvetro.qd.ng.RecordSource} is one, and
 * {@link com.fenvetro.qd.util.LegacyAdapter#of(SubscriptionIterator)} gives the source to read it
 * through.
 */
public interface SubscriptionIterator {
}
