package com.fenvetro.qd;

/**
 * Is told when a {@link SubscriptionProvider} has subscription to retrieve.
 */
public interface SubscriptionListener {
    void subscriptionAvailable(SubscriptionProvider provider);
}
