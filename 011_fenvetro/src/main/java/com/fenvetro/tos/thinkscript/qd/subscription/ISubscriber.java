/*
 * Lets any subscriber be passed to a SubscriberVisitor for type-specific handling.
 */
package com.fenvetro.tos.thinkscript.qd.subscription;

public interface ISubscriber {
    void accept(SubscriberVisitor visitor);
}
