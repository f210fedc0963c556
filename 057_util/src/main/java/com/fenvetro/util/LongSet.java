package com.fenvetro.util;

import java.util.Iterator;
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

    /**
     * Iterates the values of the set; its remove removes the value from the set.
     */
    default LongIterator longIterator() {
        final Iterator<Long> values = iterator();
        return new LongIterator() {
            @Override
            public boolean hasNext() {
                return values.hasNext();
            }

            @Override
            public long nextLong() {
                return values.next();
            }

            @Override
            public void remove() {
                values.remove();
            }
        };
    }
}
