package com.fenvetro.qd;

/**
 * Holds changes of a subscription until a visitor retrieves them.
 */
public interface SubscriptionProvider {
    /**
     * Hands the records and symbols held to the visitor for as long as it has capacity, and
     * forgets those handed.
     *
     * @return whether more are left to retrieve
     */
    boolean retrieveSubscription(SubscriptionVisitor visitor);

    /**
     * Sets the listener to tell when subscription comes; it is told at once when some is held
     * already. A null listener stops the notices.
     */
    void setSubscriptionListener(SubscriptionListener listener);
}
