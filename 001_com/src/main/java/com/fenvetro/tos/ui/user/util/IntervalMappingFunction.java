package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.math.TosMath;

import java.util.function.DoubleFunction;

import org.jetbrains.annotations.NonNls;

/**
 * A function which maps values based on their occurrence in given value intervals.
 * <p>
 * The value is mapped to the result of the first upper bound it is below. The results
 * array must be longer by 1 than the upper bounds array; its last element is returned
 * when the value doesn't fit below any upper bound.
 * <p>
 * The upper bounds array must be sorted in ascending order.
 */
public class IntervalMappingFunction<R> implements DoubleFunction<R> {
    @NonNls
    private static final String ARRAY_LENGTH_ERROR = "The results array must be longer than upperBounds by 1: results.length=%1$s; upperBounds.length=%2$s";

    private final double[] upperBounds;
    private final R[] results;
    private final boolean inclusive;

    public IntervalMappingFunction(double[] upperBounds, R[] results) {
        this(upperBounds, results, false);
    }

    // when inclusive, a value equal to an upper bound belongs to that bound's interval
    public IntervalMappingFunction(double[] upperBounds, R[] results, boolean inclusive) {
        // Only the lengths are checked, not the ascending order. Both arrays are kept by
        // reference, so later changes to them change the mapping.
        if (results.length != upperBounds.length + 1) {
            throw new IllegalArgumentException(
                    String.format(ARRAY_LENGTH_ERROR, results.length, upperBounds.length));
        }
        this.upperBounds = upperBounds;
        this.results = results;
        this.inclusive = inclusive;
    }

    /**
     * For example, bounds {10, 20} and results {a, b, c} give 5 to a, 10 to b (a when inclusive),
     * and 25 to c. NaN gives null.
     */
    public R apply(double value) {
        if (Double.isNaN(value)) {
            return null;
        }

        // With empty upperBounds, every non-NaN value maps to results[0].
        for (int i = 0; i < upperBounds.length; i++) {
            int sign = TosMath.compare(value, upperBounds[i]);
            if (sign < 0 || inclusive && sign == 0)
                return results[i];
        }
        return results[results.length - 1];
    }

}
