package com.fenvetro.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of values that holds at most one value for each key its {@link Indexer} gives, and finds
 * values by key. Values iterate in the order they were added.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class IndexedSet<K, V> extends AbstractSet<V> implements Serializable {
    private static final long serialVersionUID = 0;

    private final Indexer<K, ? super V> indexer;
    private final Map<K, V> values = new LinkedHashMap<>();

    public IndexedSet(Indexer<K, ? super V> indexer) {
        this.indexer = indexer;
    }

    /**
     * Creates a set of the given values; of values with the same key the first is kept.
     */
    public IndexedSet(Indexer<K, ? super V> indexer, Collection<? extends V> values) {
        this(indexer);
        addAll(values);
    }

    /**
     * Creates a set that keeps each value under itself ({@link Indexer#DEFAULT}).
     */
    @SuppressWarnings("unchecked")
    public IndexedSet() {
        this((Indexer) Indexer.DEFAULT);
    }

    /**
     * Creates an empty set that keeps each value under the key the function gives.
     */
    public static <K, V> IndexedSet<K, V> create(IndexerFunction<K, ? super V> indexerFunction) {
        return new IndexedSet<>(new FunctionIndexer<>(indexerFunction));
    }

    /**
     * Creates an empty set that keeps each value under the int key the function gives.
     */
    public static <V> IndexedSet<Integer, V> createInt(IndexerFunction.IntKey<? super V> indexerFunction) {
        return new IndexedSet<>(new FunctionIndexer<>(indexerFunction));
    }

    /**
     * Creates an empty set that keeps each value under the long key the function gives.
     */
    public static <V> IndexedSet<Long, V> createLong(IndexerFunction.LongKey<? super V> indexerFunction) {
        return new IndexedSet<>(new FunctionIndexer<>(indexerFunction));
    }

    /**
     * Adds the value unless the set holds one with the same key already.
     *
     * @return true when the value was added
     */
    @Override
    public boolean add(V value) {
        return values.putIfAbsent(indexer.getObjectKey(value), value) == null;
    }

    /**
     * Adds the values as {@link #add} does, and returns this set.
     */
    public IndexedSet<K, V> withElements(Collection<? extends V> values) {
        addAll(values);
        return this;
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
     * Removes the value kept under the key.
     *
     * @return the removed value, or null when there was none
     */
    public V removeKey(Object key) {
        return values.remove(key);
    }

    public boolean containsKey(Object key) {
        return values.containsKey(key);
    }

    /**
     * Returns the value kept under the key, or null.
     */
    public V getByKey(Object key) {
        return values.get(key);
    }

    /**
     * Whether the set keeps this value under its key; a different value with the same key does not
     * count.
     */
    public boolean containsValue(V value) {
        V kept = values.get(indexer.getObjectKey(value));
        return kept != null && kept.equals(value);
    }

    /**
     * Returns the value kept under the key of the given value, or null.
     */
    public V getByValue(V value) {
        return values.get(indexer.getObjectKey(value));
    }

    @Override
    public Iterator<V> iterator() {
        return values.values().iterator();
    }

    /**
     * Iterates over a copy of the values taken now, so the set may change during the iteration.
     */
    public Iterator<V> concurrentIterator() {
        return new ArrayList<>(values.values()).iterator();
    }

    @Override
    public int size() {
        return values.size();
    }

    /**
     * An {@link Indexer} that asks an {@link IndexerFunction} for the key.
     */
    private static class FunctionIndexer<K, V> extends Indexer<K, V> {
        private static final long serialVersionUID = 0;

        private final IndexerFunction<K, V> function;

        FunctionIndexer(IndexerFunction<K, V> function) {
            this.function = function;
        }

        @Override
        public K getObjectKey(V value) {
            return function.getObjectKey(value);
        }
    }
}
