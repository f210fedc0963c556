/*
 * Wraps a SubscriptionHost and hands each subscribe and unsubscribe call to an executor, where a
 * DelayedSubscriptionProcessor carries it out against the wrapped host. A single shared listener
 * receives updates from the host and fans each one out to every listener recorded for the key in a
 * state map. That map is shared with the processor.
 */
package com.fenvetro.tos.backend.scriptcalculator.utils;

import com.fenvetro.tos.backend.scriptcalculator.utils.subscriptions.SubscriptionHost;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;

public class DelayedSubscriber<K,V> implements SubscriptionHost<K,V> {
    private final ExecutorService executorService;
    private final DelayedSubscriptionProcessor<K,V> processor;

    public DelayedSubscriber(SubscriptionHost<K, V> host, ExecutorService executorService) {
        this.executorService = executorService;
        // Created here so the processor and the main listener work on the same map.
        final ConcurrentMap<K, DelayedSubscriptionState<K,V>> dataStorage = new ConcurrentHashMap<>();

        // The only listener the processor registers upstream for every key.
        final Listener<K,V> mainListener = new MainListener<>(dataStorage);

        processor = new DelayedSubscriptionProcessor<>(dataStorage, host, mainListener);
    }

    @Override public void subscribe(final K key, final Listener<K, V> listener) {
        // Returns before the subscription happens; the order of a subscribe and a later
        // unsubscribe depends on the executor.
        executorService.execute(new Runnable() {
            @Override public void run() {
                processor.subscribe(key, listener);
            }
        });
    }

    @Override public void unsubscribe(final K key, final Listener<K, V> listener) {
        executorService.execute(new Runnable() {
            @Override public void run() {
                processor.unsubscribe(key, listener);
            }
        });
    }

    private static class MainListener<K,V> implements Listener<K,V> {
        private final Map<K, DelayedSubscriptionState<K,V>> data;

        public MainListener(Map<K, DelayedSubscriptionState<K,V>> data) {
            this.data = data;
        }

        @Override public void onUpdate(K key, V update) {
            // Updates for a key with no recorded state are dropped.
            final DelayedSubscriptionState<K,V> state = data.get(key);
            if(state != null) {
                // The processor swaps in a new set rather than changing this one, so the loop
                // iterates a snapshot that later changes do not affect.
                final Set<Listener<K,V>> listeners = state.getListeners();
                for (Listener<K, V> listener : listeners) {
                    listener.onUpdate(key, update);
                }
            }
        }
    }
}
