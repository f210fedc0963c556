package com.fenvetro.util;

/**
 * A set of long values.
 */
public interface LongSet {
    /**
     * @return true when the value was not in the set before
     */
    boolean add(long value);

    /**
     * Returns the values of the set in no particular order.
     */
    long[] toLongArray();
}
