/*
 * Adds and removes ISubscription objects from an external subscription and closes it; VOID does
 * nothing for every call.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;

public interface ExternalSubscriber {

    ExternalSubscriber VOID = new ExternalSubscriberAdapter();

    void addToExternalSubscription(ISubscription subscription);

    void removeFromExternalSubscription(ISubscription subscription);

    void close();
}
