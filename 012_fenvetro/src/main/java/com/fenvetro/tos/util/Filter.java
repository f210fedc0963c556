/*
 * A single-method predicate over items with default combinators: negate wraps accept in a lambda,
 * while and and or delegate to AndFilter and OrFilter.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.util.filter.AndFilter;
import com.fenvetro.tos.util.filter.OrFilter;

public interface Filter<T> {
    boolean accept(T item);

    default Filter<T> negate() {
        return item -> !accept(item);
    }

    default Filter<T> and(Filter<T> other) {
        return AndFilter.from(this, other);
    }

    default Filter<T> or(Filter<T> other) {
        return OrFilter.from(this, other);
    }
}
