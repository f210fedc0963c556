/*
 * Callback for handling an MISubscriber, the one subscriber type this visitor declares.
 */
package com.fenvetro.tos.thinkscript.qd.subscription;

public interface SubscriberVisitor {
    void visit(MISubscriber subscriber);
}
