/*
 * Contract for obtaining AbstractData keyed by TimeMachineSubscription, with subscribe and
 * unsubscribe paired by subscription and update listener, a lookup, and SubscriptionListener
 * registration.
 */
package com.fenvetro.tos.thinkscript.runtime;

public interface DataRepository<T extends AbstractData> {
    T subscribe(TimeMachineSubscription subscription, TimeMachineUpdateListener<T> listener);

    void unsubscribe(TimeMachineSubscription subscription, TimeMachineUpdateListener<T> listener);

    T getTimeMachine(TimeMachineSubscription subscription);

    void addSubscriptionListener(SubscriptionListener listener);

    void removeSubscriptionListener(SubscriptionListener listener);
}
