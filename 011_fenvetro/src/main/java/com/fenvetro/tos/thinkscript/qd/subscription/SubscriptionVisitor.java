/*
 * Callback for handling a TradeHistorySubscription, the one subscription type this visitor
 * declares.
 */
package com.fenvetro.tos.thinkscript.qd.subscription;

public interface SubscriptionVisitor {
    public void visit(TradeHistorySubscription subscription);
}
