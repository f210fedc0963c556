package com.fenvetro.util;

import java.util.Objects;

/**
 * Pair of double value and some second element, e.g. some object. Pair is considered equal when it contains the same double and second objects.
 */
public class PairDouble<S> {

    // References are not null

    public final double first;
    public final S second;

    /**
     * Create pair with double type of first element value
     * @param first value of first element, double type
     * @param second value of second element, generic type
     */
    public PairDouble(double first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <S> PairDouble<S> of(double first, S second) {
        return new PairDouble<>(first, second);
    }

    public double getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof PairDouble))
            return false;
        PairDouble<?> that = (PairDouble<?>)o;
        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, matching
        // Double.hashCode.
        return Double.compare(that.first, first) == 0 &&
            Objects.equals(second, that.second);
    }

    @Override
    public int hashCode() {
        // Relies on second being non-null, as the field comment requires; equals itself accepts
        // null.
        return Double.hashCode(first) + 37 * second.hashCode();
    }
}
