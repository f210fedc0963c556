// Stand-in for the chart engine (com.fenvetro.toschart): data kept per parameters, with the listeners subscribed to it.
package com.fenvetro.toschart.facade.integration.pubsub;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleDataProvider<K, P, D> implements DataProvider<K, P, D> {
    private final K valueType;
    private final Map<P, D> data = new HashMap<>();
    private final Map<P, List<SubscriptionListener<K, P, D>>> listeners = new HashMap<>();

    public SimpleDataProvider(K valueType) {
        this.valueType = valueType;
    }

    public K getValueType() {
        return valueType;
    }

    /**
     * Returns the data last published for the parameters, else {@link #getDefaultData}.
     */
    @Override
    public D getAndSubscribe(P params, SubscriptionListener<K, P, D> listener) {
        synchronized (this) {
            listeners.computeIfAbsent(params, p -> new CopyOnWriteArrayList<>()).add(listener);
            if (data.containsKey(params)) {
                return data.get(params);
            }
        }
        return getDefaultData(params);
    }

    /**
     * Removes the listeners; parameters left without listeners drop their data.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void removeListeners(P params, SubscriptionListener<K, P, D>... removed) {
        synchronized (this) {
            List<SubscriptionListener<K, P, D>> list = listeners.get(params);
            if (list == null) {
                return;
            }
            list.removeAll(Arrays.asList(removed));
            if (list.isEmpty()) {
                listeners.remove(params);
                data.remove(params);
            }
        }
    }

    @Override
    public void dataAvailable(P params, D newData) {
        List<SubscriptionListener<K, P, D>> toTell;
        synchronized (this) {
            data.put(params, newData);
            toTell = listeners.getOrDefault(params, Collections.emptyList());
        }
        for (SubscriptionListener<K, P, D> listener : toTell) {
            listener.onDataAvailable(valueType, params, newData);
        }
    }

    /**
     * The parameters that have listeners.
     */
    public synchronized Set<P> getSubscribedParameters() {
        return new HashSet<>(listeners.keySet());
    }

    /**
     * The data for parameters nothing was published for; null here.
     */
    protected D getDefaultData(P params) {
        return null;
    }
}
