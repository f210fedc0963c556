package com.fenvetro.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that keeps each value under the key its {@link Indexer} gives. Entries iterate in the
 * order they were added.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class IndexedMap<K, V> extends AbstractMap<K, V> implements Serializable {
    private static final long serialVersionUID = 0;

    private final Indexer<K, ? super V> indexer;
    private Map<K, V> values = new LinkedHashMap<>();

    public IndexedMap(Indexer<K, ? super V> indexer) {
        this.indexer = indexer;
    }

    /**
     * Creates a map of the given values; of values with the same key the last is kept.
     */
    public IndexedMap(Indexer<K, ? super V> indexer, Collection<? extends V> values) {
        this(indexer);
        for (V value : values)
            put(value);
    }

    /**
     * Creates an empty map that keeps each value under the key the function gives.
     */
    public static <K, V> IndexedMap<K, V> create(IndexerFunction<K, ? super V> indexerFunction) {
        return new IndexedMap<>(new Indexer<K, V>() {
            private static final long serialVersionUID = 0;

            @Override
            public K getObjectKey(V value) {
                return indexerFunction.getObjectKey(value);
            }
        });
    }

    /**
     * Keeps the values as {@link #put(Object)} does, and returns this map.
     */
    public IndexedMap<K, V> withElements(Collection<? extends V> values) {
        for (V value : values)
            put(value);
        return this;
    }

    /**
     * Returns the value kept under the key, or null.
     */
    public V getByKey(Object key) {
        return values.get(key);
    }

    /**
     * Keeps the value under its key, in place of any value kept there.
     *
     * @return the value it replaces, or null
     */
    public V put(V value) {
        return values.put(indexer.getObjectKey(value), value);
    }

    /**
     * Shrinks the storage to what the entries need.
     */
    public void trimToSize() {
        values = new LinkedHashMap<>(values);
    }

    @Override
    public V get(Object key) {
        return values.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return values.containsKey(key);
    }

    @Override
    public V remove(Object key) {
        return values.remove(key);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return values.entrySet();
    }
}
