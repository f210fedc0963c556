/*
 * Predicate that decides whether a subscription of type T is accepted.
 */
package com.fenvetro.tos.backend.subscriptions;

public interface SubscriptionFilter<T> {
    boolean accept(T subscription);
}
