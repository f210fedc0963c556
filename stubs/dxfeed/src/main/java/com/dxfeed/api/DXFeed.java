// Stand-in for com.dxfeed.api.DXFeed of the outside dxFeed API, which no registry serves.
package com.dxfeed.api;

import com.dxfeed.event.market.MarketEvent;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The feed a connection hands its market events through. The feed hears of the symbols of the
 * subscriptions attached to it through {@link #symbolsAdded} and {@link #symbolsRemoved}, and
 * hands their events to them with {@link #deliver}; this base takes in no events.
 */
public abstract class DXFeed {
    private final Set<DXFeedSubscription<?>> subscriptions = new CopyOnWriteArraySet<>();

    /**
     * Attaches the subscription, whose events the feed then delivers.
     */
    public void attachSubscription(DXFeedSubscription<?> subscription) {
        if (subscriptions.add(subscription))
            subscription.attach(this);
    }

    /**
     * Detaches the subscription, whose events the feed then no longer delivers.
     */
    public void detachSubscription(DXFeedSubscription<?> subscription) {
        if (subscriptions.remove(subscription))
            subscription.detach(this);
    }

    /**
     * Returns the last event of the given event's type and symbol, filled into the given event.
     * This base knows no last event and returns the given one, whose values stay unknown.
     */
    public <E extends MarketEvent> E getLastEvent(E event) {
        return event;
    }

    /**
     * Told when an attached subscription takes symbols, and of its symbols when it is attached.
     */
    protected void symbolsAdded(DXFeedSubscription<?> subscription, Set<?> symbols) {
    }

    /**
     * Told when an attached subscription drops symbols, and of its symbols when it is detached or
     * closed.
     */
    protected void symbolsRemoved(DXFeedSubscription<?> subscription, Set<?> symbols) {
    }

    /**
     * Hands the events to the listeners of the subscription.
     */
    protected void deliver(DXFeedSubscription<?> subscription, List<?> events) {
        subscription.processEvents(events);
    }
}
