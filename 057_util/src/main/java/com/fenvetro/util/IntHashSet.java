package com.fenvetro.util;

import java.util.Collection;
import java.util.HashSet;

/**
 * An {@link IntSet} kept in a hash table.
 */
public class IntHashSet extends HashSet<Integer> implements IntSet {
    private static final long serialVersionUID = 0;

    /**
     * Makes an empty set.
     */
    public IntHashSet() {
    }

    /**
     * Makes an empty set with room for the given number of values before it grows.
     */
    public IntHashSet(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Makes a set of the given values.
     */
    public IntHashSet(Collection<? extends Integer> values) {
        super(values);
    }
}
