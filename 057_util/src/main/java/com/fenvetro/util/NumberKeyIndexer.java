package com.fenvetro.util;

/**
 * An {@link Indexer} whose keys are numbers.
 *
 * @param <V> the value type
 */
public abstract class NumberKeyIndexer<V> extends Indexer<Long, V> {
    private static final long serialVersionUID = 0;

    public abstract long getNumberKey(V value);

    @Override
    public final Long getObjectKey(V value) {
        return getNumberKey(value);
    }
}
