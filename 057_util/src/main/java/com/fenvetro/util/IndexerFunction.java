package com.fenvetro.util;

import java.io.Serializable;

/**
 * Tells the key under which an {@link IndexedSet} made by {@link IndexedSet#create} keeps a
 * value; a lambda can stand for it.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
@FunctionalInterface
public interface IndexerFunction<K, V> extends Serializable {
    K getObjectKey(V value);

    /**
     * Keys each value by an int, for {@link IndexedSet#createInt}.
     *
     * @param <V> the value type
     */
    @FunctionalInterface
    interface IntKey<V> extends IndexerFunction<Integer, V> {
        int getIntKey(V value);

        @Override
        default Integer getObjectKey(V value) {
            return getIntKey(value);
        }
    }

    /**
     * Keys each value by a long, for {@link IndexedSet#createLong}.
     *
     * @param <V> the value type
     */
    @FunctionalInterface
    interface LongKey<V> extends IndexerFunction<Long, V> {
        long getLongKey(V value);

        @Override
        default Long getObjectKey(V value) {
            return getLongKey(value);
        }
    }
}
