/*
 * Implements every ExternalSubscriber method as an empty body, so a subclass can override only the
 * calls it needs.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;

public class ExternalSubscriberAdapter
        implements ExternalSubscriber {

    @Override
    public void addToExternalSubscription(ISubscription subscription) {
    }

    @Override
    public void removeFromExternalSubscription(ISubscription subscription) {
    }

    @Override
    public void close() {
    }
}
