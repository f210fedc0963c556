package com.fenvetro.tos.util.filter;

import com.fenvetro.tos.util.Filter;

/**
 * Accepts what both filters accept; the second is asked only when the first accepts.
 */
public class AndFilter<T> implements Filter<T> {
    private final Filter<T> first;
    private final Filter<T> second;

    private AndFilter(Filter<T> first, Filter<T> second) {
        this.first = first;
        this.second = second;
    }

    public static <T> Filter<T> from(Filter<T> first, Filter<T> second) {
        return new AndFilter<>(first, second);
    }

    @Override
    public boolean accept(T item) {
        return first.accept(item) && second.accept(item);
    }
}
