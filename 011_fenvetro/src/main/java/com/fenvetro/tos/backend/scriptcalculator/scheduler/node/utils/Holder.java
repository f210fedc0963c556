/*
 * Immutable key, value and state triple held in public final fields.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node.utils;

public class Holder<K, V, S> {
    public final K key;
    public final V value;
    public final S state;

    public Holder(K key, V value, S state) {
        this.key = key;
        this.value = value;
        this.state = state;
    }
}
