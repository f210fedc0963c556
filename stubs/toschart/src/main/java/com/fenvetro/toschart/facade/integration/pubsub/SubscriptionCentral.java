// Stand-in for the chart engine (com.fenvetro.toschart): the data providers of a chart, by key.
package com.fenvetro.toschart.facade.integration.pubsub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SubscriptionCentral<K> {
    private final Map<K, DataProvider<K, ?, ?>> providers = new ConcurrentHashMap<>();

    /**
     * Makes the provider the one for the kind of data, in place of any before.
     */
    public void registerDataProvider(K valueType, DataProvider<K, ?, ?> provider) {
        providers.put(valueType, provider);
    }

    /**
     * The provider of the kind of data, or null when none is registered.
     */
    @SuppressWarnings("unchecked")
    public <P, D> DataProvider<K, P, D> getDataProvider(K valueType) {
        return (DataProvider<K, P, D>) providers.get(valueType);
    }
}
