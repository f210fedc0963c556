// Stand-in for com.dxfeed.api.DXFeedSubscription of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.api;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A subscription to events of the given types for a set of symbols; the feeds it is attached to
 * hear of its symbols and hand its events to its listeners. A closed subscription holds no
 * symbols and takes no more.
 *
 * @param <E> the event type
 */
public class DXFeedSubscription<E> {
    private final List<Class<? extends E>> eventTypes;
    private final Set<Object> symbols = ConcurrentHashMap.newKeySet();
    private final List<DXFeedEventListener<E>> listeners = new CopyOnWriteArrayList<>();
    private final List<DXFeed> feeds = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    @SafeVarargs
    public DXFeedSubscription(Class<? extends E>... eventTypes) {
        this.eventTypes = Collections.unmodifiableList(Arrays.asList(eventTypes.clone()));
    }

    public List<Class<? extends E>> getEventTypes() {
        return eventTypes;
    }

    public Set<Object> getSymbols() {
        return Collections.unmodifiableSet(symbols);
    }

    public void addEventListener(DXFeedEventListener<E> listener) {
        listeners.add(listener);
    }

    public void removeEventListener(DXFeedEventListener<E> listener) {
        listeners.remove(listener);
    }

    /**
     * Adds the symbols to the subscription, unless it is closed.
     */
    public synchronized void addSymbols(Collection<?> symbols) {
        if (closed)
            return;
        Set<Object> added = new LinkedHashSet<>(symbols);
        added.removeAll(this.symbols);
        this.symbols.addAll(added);
        if (!added.isEmpty())
            for (DXFeed feed : feeds)
                feed.symbolsAdded(this, added);
    }

    /**
     * Replaces the symbols of the subscription with the given ones, unless it is closed.
     */
    public synchronized void setSymbols(Collection<?> symbols) {
        if (closed)
            return;
        Set<Object> removed = new LinkedHashSet<>(this.symbols);
        removed.removeAll(symbols);
        this.symbols.removeAll(removed);
        if (!removed.isEmpty())
            for (DXFeed feed : feeds)
                feed.symbolsRemoved(this, removed);
        addSymbols(symbols);
    }

    /**
     * Closes the subscription and drops its symbols.
     */
    public synchronized void close() {
        closed = true;
        Set<Object> removed = new LinkedHashSet<>(symbols);
        symbols.clear();
        if (!removed.isEmpty())
            for (DXFeed feed : feeds)
                feed.symbolsRemoved(this, removed);
    }

    synchronized void attach(DXFeed feed) {
        feeds.add(feed);
        if (!symbols.isEmpty())
            feed.symbolsAdded(this, new LinkedHashSet<>(symbols));
    }

    synchronized void detach(DXFeed feed) {
        feeds.remove(feed);
        if (!symbols.isEmpty())
            feed.symbolsRemoved(this, new LinkedHashSet<>(symbols));
    }

    @SuppressWarnings("unchecked")
    void processEvents(List<?> events) {
        for (DXFeedEventListener<E> listener : listeners)
            listener.eventsReceived((List<E>) events);
    }
}
