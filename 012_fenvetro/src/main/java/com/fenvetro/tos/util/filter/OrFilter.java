package com.fenvetro.tos.util.filter;

import com.fenvetro.tos.util.Filter;

/**
 * Accepts what either filter accepts; the second is asked only when the first refuses.
 */
public class OrFilter<T> implements Filter<T> {
    private final Filter<T> first;
    private final Filter<T> second;

    private OrFilter(Filter<T> first, Filter<T> second) {
        this.first = first;
        this.second = second;
    }

    public static <T> Filter<T> from(Filter<T> first, Filter<T> second) {
        return new OrFilter<>(first, second);
    }

    @Override
    public boolean accept(T item) {
        return first.accept(item) || second.accept(item);
    }
}
