package com.fenvetro.qd;

/**
 * A filter whose answers never change over time.
 */
public interface StableSubscriptionFilter extends SubscriptionFilter {
    /**
     * Returns the filter in its stable form: a stable filter returns itself.
     */
    StableSubscriptionFilter toStableFilter();
}
