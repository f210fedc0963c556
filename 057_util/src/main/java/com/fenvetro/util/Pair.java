/*
 * Holds two values in final fields and compares them by value; either part may be null, since
 * equality and hashing go through Objects.
 */
package com.fenvetro.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values held together; pairs with equal values are equal.
 */
public class Pair<F, S> implements Serializable {
    private static final long serialVersionUID = 1L;

    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        // Any Pair with equal parts is equal, whatever its type arguments, because the check uses
        // the raw type.
        return o instanceof Pair && Objects.equals(first, ((Pair<?, ?>) o).first)
            && Objects.equals(second, ((Pair<?, ?>) o).second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
