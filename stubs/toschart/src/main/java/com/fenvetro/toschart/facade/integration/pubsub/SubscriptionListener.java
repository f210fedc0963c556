// Stand-in for the chart engine (com.fenvetro.toschart): told when subscribed data arrives.
package com.fenvetro.toschart.facade.integration.pubsub;

public interface SubscriptionListener<K, P, D> {
    /**
     * Takes data that arrived for the parameters subscribed to.
     */
    void onDataAvailable(K valueType, P params, D data);

    /**
     * Whether the listener was added for the given owner; none has one unless it says so.
     */
    default boolean hasOwner(Object owner) {
        return false;
    }
}
