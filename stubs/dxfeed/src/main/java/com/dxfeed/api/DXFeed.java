// Stand-in for com.dxfeed.api.DXFeed of the outside dxFeed API, which no registry serves.
package com.dxfeed.api;

import com.dxfeed.event.market.MarketEvent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The feed a connection hands its market events through.
 */
public abstract class DXFeed {
    private final Set<DXFeedSubscription<?>> subscriptions = new CopyOnWriteArraySet<>();

    /**
     * Attaches the subscription, whose events the feed then delivers.
     */
    public void attachSubscription(DXFeedSubscription<?> subscription) {
        subscriptions.add(subscription);
    }

    /**
     * Detaches the subscription, whose events the feed then no longer delivers.
     */
    public void detachSubscription(DXFeedSubscription<?> subscription) {
        subscriptions.remove(subscription);
    }

    /**
     * Returns the last event of the given event's type and symbol. This stand-in has no source of
     * events, so it knows no last event and returns the given one, whose values stay unknown.
     */
    public <E extends MarketEvent> E getLastEvent(E event) {
        return event;
    }
}
