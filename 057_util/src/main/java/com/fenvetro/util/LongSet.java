package com.fenvetro.util;

import java.util.Set;

/**
 * A set of long values.
 */
public interface LongSet extends Set<Long> {
    /**
     * @return true when the value was not in the set before
     */
    boolean add(long value);

    boolean contains(long value);

    /**
     * Returns the values of the set in no particular order.
     */
    long[] toLongArray();
}
