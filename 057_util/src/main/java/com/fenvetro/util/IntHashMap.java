package com.fenvetro.util;

import java.util.HashMap;

/**
 * An {@link IntMap} kept in a hash table.
 *
 * @param <V> the value type
 */
public class IntHashMap<V> extends HashMap<Integer, V> implements IntMap<V> {
    private static final long serialVersionUID = 0;

    public IntHashMap() {
    }

    public IntHashMap(int initialCapacity) {
        super(initialCapacity);
    }
}
