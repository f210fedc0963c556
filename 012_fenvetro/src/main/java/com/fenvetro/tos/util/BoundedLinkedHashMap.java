package com.fenvetro.tos.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A somewhat trivial subclass of {@link LinkedHashMap}, this can be used to make a cache from it. You need to provide
 * maximum size of the cache; as soon as map grows bigger than this size when inserting a new entry, the eldest
 * entry is evicted from map.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class BoundedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 0L;

    private final int maxSize;

    static final int DEFAULT_INITIAL_CAPACITY = 16;
    static final float DEFAULT_LOAD_FACTOR = .75f;

    /**
     * Constructs BoundedLinkedHashMap with the specified maximum size. It uses {@link #DEFAULT_INITIAL_CAPACITY default capacity}
     * and {@link #DEFAULT_LOAD_FACTOR default loading coefficient}.
     */
    public BoundedLinkedHashMap(int maxSize) {
        // Uses insertion order, so eviction drops the oldest insert, not the least recently read
        // entry.
        this(DEFAULT_INITIAL_CAPACITY, maxSize, false);
    }

    /**
     * Constructs instance with parameters of {@link LinkedHashMap} created with {@link #DEFAULT_LOAD_FACTOR default load
     * factor}
     */
    protected BoundedLinkedHashMap(int initialCapacity, int maxSize, boolean accessOrder) {
        super(initialCapacity, DEFAULT_LOAD_FACTOR, accessOrder);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
        return size() > maxSize;
    }
}
