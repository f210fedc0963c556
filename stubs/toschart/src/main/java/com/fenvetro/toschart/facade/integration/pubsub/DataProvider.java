// Stand-in for the chart engine (com.fenvetro.toschart): data the host program provides to charts, by key and parameters.
package com.fenvetro.toschart.facade.integration.pubsub;

public interface DataProvider<K, P, D> {
    /**
     * Returns the data held for the parameters, or null, and tells the listener of later data.
     */
    D getAndSubscribe(P params, SubscriptionListener<K, P, D> listener);

    /**
     * Stops telling the listeners of data for the parameters.
     */
    @SuppressWarnings("unchecked")
    void removeListeners(P params, SubscriptionListener<K, P, D>... listeners);

    /**
     * Takes new data for the parameters and tells their listeners.
     */
    void dataAvailable(P params, D data);
}
