// Stand-in for the chart engine (com.fenvetro.toschart): the series an economic data chart shows,
// which can be changed.
package com.fenvetro.toschart.fred.dataprovider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Holds the key; listeners are told each time another key is set.
 */
public class FredSubscriptionMutableModel {
    private final List<Consumer<FredSubscriptionKey>> listeners = new CopyOnWriteArrayList<>();
    private volatile FredSubscriptionKey subscriptionKey = FredSubscriptionKey.EMPTY_SUBSCRIPTION;

    public FredSubscriptionKey getSubscriptionKey() {
        return subscriptionKey;
    }

    public void setSubscriptionKey(FredSubscriptionKey subscriptionKey) {
        if (subscriptionKey.equals(this.subscriptionKey)) {
            return;
        }
        this.subscriptionKey = subscriptionKey;
        listeners.forEach(listener -> listener.accept(subscriptionKey));
    }

    public void addListener(Consumer<FredSubscriptionKey> listener) {
        listeners.add(listener);
    }
}
