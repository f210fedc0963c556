/*
 * Lets any subscription be passed to a SubscriptionVisitor for type-specific handling.
 */
package com.fenvetro.tos.thinkscript.qd.subscription;

public interface ISubscription {
    void accept(SubscriptionVisitor visitor);
}
