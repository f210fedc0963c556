package com.fenvetro.util;

import java.io.Serializable;

/**
 * Tells the key under which an {@link IndexedSet} keeps a value.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public abstract class Indexer<K, V> implements IndexerFunction<K, V>, Serializable {
    private static final long serialVersionUID = 0;

    /**
     * Keeps each value under itself.
     */
    public static final Indexer<Object, Object> DEFAULT = new Indexer<Object, Object>() {
        private static final long serialVersionUID = 0;

        @Override
        public Object getObjectKey(Object value) {
            return value;
        }
    };

    @Override
    public abstract K getObjectKey(V value);
}
