package com.fenvetro.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A map keyed by long values.
 *
 * @param <V> the value type
 */
public interface LongMap<V> extends Map<Long, V> {

    /**
     * An entry of a long map, whose key can be read unboxed.
     *
     * @param <V> the value type
     */
    interface Entry<V> extends Map.Entry<Long, V> {
        default long getLongKey() {
            return getKey();
        }
    }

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

    /**
     * The keys as a {@link LongSet}, backed by the map: removing keys from it (for example with
     * {@code retainAll}) removes their entries; adding keys is not supported.
     */
    default LongSet longKeySet() {
        final Set<Long> keys = keySet();
        class KeyView extends AbstractSet<Long> implements LongSet {
            @Override
            public Iterator<Long> iterator() {
                return keys.iterator();
            }

            @Override
            public int size() {
                return keys.size();
            }

            @Override
            public boolean contains(Object value) {
                return keys.contains(value);
            }

            @Override
            public boolean remove(Object value) {
                return keys.remove(value);
            }

            @Override
            public boolean add(long value) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean contains(long value) {
                return keys.contains(value);
            }

            @Override
            public long[] toLongArray() {
                long[] result = new long[keys.size()];
                int i = 0;
                for (Long key : keys)
                    result[i++] = key;
                return result;
            }
        }
        return new KeyView();
    }
}
