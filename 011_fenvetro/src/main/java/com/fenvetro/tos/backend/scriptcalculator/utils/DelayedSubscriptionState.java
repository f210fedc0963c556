/*
 * Immutable pair of a key's subscription stage and its listener set; the processor replaces the
 * whole object on each change and matches it by identity.
 */
package com.fenvetro.tos.backend.scriptcalculator.utils;

import java.util.Set;

public class DelayedSubscriptionState<K,V> {
    private final SubscriptionKeyState state;
    private final Set<Listener<K,V>> listeners;

    public DelayedSubscriptionState(SubscriptionKeyState state, Set<Listener<K, V>> listeners) {
        this.state = state;
        this.listeners = listeners;
    }

    public SubscriptionKeyState getState() {
        return state;
    }

    public Set<Listener<K, V>> getListeners() {
        return listeners;
    }
}
