package com.fenvetro.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link LongMap} kept in a hash table.
 *
 * @param <V> the value type
 */
public class LongHashMap<V> extends HashMap<Long, V> implements LongMap<V> {
    private static final long serialVersionUID = 0;

    public LongHashMap() {
    }

    public LongHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Creates a map with the entries of the given map.
     */
    public LongHashMap(Map<Long, ? extends V> map) {
        super(map);
    }
}
