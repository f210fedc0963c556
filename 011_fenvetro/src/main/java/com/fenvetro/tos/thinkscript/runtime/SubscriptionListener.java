package com.fenvetro.tos.thinkscript.runtime;

/**
 * Subscription listener performs some logic on subscription / unsubscription
 */
public interface SubscriptionListener {

    void onSubscription(TimeMachineSubscription subscription);

    void onUnSubscription(TimeMachineSubscription subscription);
}
