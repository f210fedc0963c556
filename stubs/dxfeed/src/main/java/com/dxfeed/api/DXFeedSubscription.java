// Stand-in for com.dxfeed.api.DXFeedSubscription of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.api;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A subscription to events of the given types for a set of symbols. A closed subscription holds no
 * symbols and takes no more.
 *
 * @param <E> the event type
 */
public class DXFeedSubscription<E> {
    private final List<Class<? extends E>> eventTypes;
    private final Set<Object> symbols = ConcurrentHashMap.newKeySet();
    private volatile boolean closed;

    @SafeVarargs
    public DXFeedSubscription(Class<? extends E>... eventTypes) {
        this.eventTypes = Collections.unmodifiableList(Arrays.asList(eventTypes.clone()));
    }

    /**
     * Adds the symbols to the subscription, unless it is closed.
     */
    public void addSymbols(Collection<?> symbols) {
        if (!closed)
            this.symbols.addAll(symbols);
    }

    /**
     * Replaces the symbols of the subscription with the given ones, unless it is closed.
     */
    public void setSymbols(Collection<?> symbols) {
        if (closed)
            return;
        this.symbols.retainAll(symbols);
        this.symbols.addAll(symbols);
    }

    /**
     * Closes the subscription and drops its symbols.
     */
    public void close() {
        closed = true;
        symbols.clear();
    }
}
