package com.fenvetro.tos.util;

/**
 * A span between two values, both held as given.
 *
 * @param <T> the type of the bounds
 */
public class Interval<T> {
    private final T start;
    private final T end;

    public Interval(T start, T end) {
        this.start = start;
        this.end = end;
    }

    public T getStart() {
        return start;
    }

    public T getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + "]";
    }
}
