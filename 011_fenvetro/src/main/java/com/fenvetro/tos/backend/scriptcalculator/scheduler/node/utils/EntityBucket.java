/*
 * Bucket backed by a concurrent map keyed by string: add keeps the first value stored for a key,
 * and remove drops an entry only when the value matches. It exposes read-only live views of the
 * keys and values, as well as the map's own values view.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class EntityBucket<T> implements Bucket<String, T> {
    private final ConcurrentMap<String, T> data = new ConcurrentHashMap<>();
    /**
     * Both views wrap the map's live views once, so later adds and removes show through them.
     */
    private final Collection<T> unmodifiableValues = Collections.unmodifiableCollection(data.values());
    private final Collection<String> unmodifiableKeys = Collections.unmodifiableCollection(data.keySet());

    @Override
    public void add(String key, T value) {
        // A second add for an existing key keeps the value already stored.
        data.putIfAbsent(key, value);
    }

    @Override
    public void remove(String key, T value) {
        data.remove(key, value);
    }

    /**
     * Returns the map's own view, so removing through it removes entries from the bucket.
     */
    public Collection<T> values() {
        return data.values();
    }

    public Collection<T> unmodifiableValues() {
        return unmodifiableValues;
    }

    public Collection<String> unmodifiableKeys() {
        return unmodifiableKeys;
    }

    public T get(String key) {
        return data.get(key);
    }
}
