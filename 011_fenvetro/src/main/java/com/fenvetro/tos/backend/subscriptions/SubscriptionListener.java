/*
 * Callback told when a subscription of type T is added or removed.
 */
package com.fenvetro.tos.backend.subscriptions;

public interface SubscriptionListener<T> {
    void onSubscription(T subscription);

    void onUnsubscription(T subscription);
}
