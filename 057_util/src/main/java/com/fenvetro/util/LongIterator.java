package com.fenvetro.util;

import java.util.Iterator;

/**
 * An iterator over long values that can hand them out unboxed.
 */
public interface LongIterator extends Iterator<Long> {
    long nextLong();

    @Override
    default Long next() {
        return nextLong();
    }
}
