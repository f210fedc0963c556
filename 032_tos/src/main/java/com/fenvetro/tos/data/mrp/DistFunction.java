/*
 * Describes a piecewise function over distance: n values split by n-1 ascending separators, with
 * each value flagged as fixed or not. The constructor checks the array lengths and the ordering,
 * then stores the given arrays without copying, and every getter returns those same arrays.
 * NAN_FUNCTION, a single fixed NaN with no separators, is what the boolean and date values return
 * from getDfunc.
 */
package com.fenvetro.tos.data.mrp;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class DistFunction implements Serializable {
    public static final DistFunction NAN_FUNCTION =
            new DistFunction(new double[0], new double[] { Double.NaN }, new boolean[] { true });

    private static final long serialVersionUID = -6071757670408522722L;

    @NotNull
    private final double[] distSeparators;
    @NotNull
    private final double[] doubleValues;
    @NotNull
    private final boolean[] isFixedValues;

    /**
     * Shares the other function's arrays instead of copying them, and runs no size or ordering
     * checks.
     */
    public DistFunction(DistFunction function) {
        distSeparators = function.distSeparators;
        doubleValues = function.doubleValues;
        isFixedValues = function.isFixedValues;
    }

    public DistFunction(double[] distSeparators, double[] doubleValues, boolean[] isFixedValues) {
        // Missing flags mean all values are fixed.
        if (isFixedValues == null) {
            // Example: three values with null flags get the flags {true, true, true}.
            isFixedValues = new boolean[doubleValues.length];
            Arrays.fill(isFixedValues, true);
        }
        // Example: separators {10, 20} need exactly three values and three flags, while {10} with
        // three values throws.
        if (!((distSeparators.length + 1 == doubleValues.length) && (doubleValues.length == isFixedValues.length))) {
            throw new IllegalArgumentException("Ban sizes of arguments:\n"
                    + Arrays.toString(distSeparators) + "\n"
                    + Arrays.toString(doubleValues)
                    + Arrays.toString(isFixedValues));
        }
        this.distSeparators = distSeparators;
        this.doubleValues = doubleValues;
        this.isFixedValues = isFixedValues;

        // Runs after the fields are assigned, because it reads distSeparators from the instance.
        checkDistSeparatorsRise();
    }

    public DistFunction(double[] distSeparators, double[] doubleValues) {
        this(distSeparators, doubleValues, null);
    }

    private void checkDistSeparatorsRise() {
        for (int i = 1; i < distSeparators.length; i++) {
            // The 5e-9 tolerance lets nearly equal neighbours pass, so {1.0, 0.999999999} is
            // accepted while {1.0, 0.99} throws, and equal separators are allowed.
            if (distSeparators[i] < distSeparators[i - 1] - 5e-9) {
                throw new IllegalArgumentException("Distance separators were expected to rise, but was: "
                        + Arrays.toString(distSeparators));
            }
        }
    }

    /**
     * Valid distNum runs from 0 to getDistancesCount() minus 1, and separatorAt accepts one index
     * fewer.
     */
    public boolean isFixed(int distNum) {
        return isFixedValues[distNum];
    }

    public double valueAt(int distNum) {
        return doubleValues[distNum];
    }

    public double separatorAt(int separatorNum) {
        return distSeparators[separatorNum];
    }

    public int getDistancesCount() {
        return doubleValues.length;
    }

    public double[] getValues() {
        return doubleValues;
    }

    public boolean[] getIsFixedValues() {
        return isFixedValues;
    }

    public double[] getDistSeparators() {
        return distSeparators;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DistFunction that = (DistFunction) o;

        // Arrays.equals on doubles compares the bit patterns, so NaN equals NaN and 0.0 differs
        // from -0.0.
        if (!Arrays.equals(distSeparators, that.distSeparators)) {
            return false;
        }
        if (!Arrays.equals(doubleValues, that.doubleValues)) {
            return false;
        }
        if (!Arrays.equals(isFixedValues, that.isFixedValues)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(distSeparators);
        result = 31 * result + Arrays.hashCode(doubleValues);
        result = 31 * result + Arrays.hashCode(isFixedValues);
        return result;
    }
}
