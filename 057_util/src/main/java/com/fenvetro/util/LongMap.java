package com.fenvetro.util;

import java.util.Map;

/**
 * A map keyed by long values.
 *
 * @param <V> the value type
 */
public interface LongMap<V> extends Map<Long, V> {

    /**
     * The value of the key, also when given an int, which as an Object would never equal a Long key.
     */
    default V get(long key) {
        return get((Object) key);
    }

    default V put(long key, V value) {
        return put((Long) key, value);
    }

    default V remove(long key) {
        return remove((Object) key);
    }
}
