/*
 * Maps distances to futures rates by level. The n rising separators split the distance range into
 * n+1 levels, and each level has one value. The constructor checks the sizes and the order, and
 * the accessors expose the stored arrays themselves.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * LeveledFuturesRate class represents leveled futures rate data.
 * DistSeparators are rising boundaries between the levels.
 * DoubleValues are futures rate values, one more than separators.
 *
 */
public class LeveledFuturesRate implements Serializable {

    private static final long serialVersionUID = 8430649012427556577L;

    /**
     * One level with rate 0 and no separators.
     */
    public static final LeveledFuturesRate EMPTY = new LeveledFuturesRate(new int[0], new double[] {0});

    private final int[] distSeparators;
    private final double[] doubleValues;

    public LeveledFuturesRate(LeveledFuturesRate futuresRate) {
        // Shares the source's arrays instead of copying them, so later writes through either
        // object are seen by both.
        this.distSeparators = futuresRate.distSeparators;
        this.doubleValues = futuresRate.doubleValues;
    }

    public LeveledFuturesRate(int[] distSeparators, double[] doubleValues) {
        if (distSeparators.length + 1 != doubleValues.length)
            throw new IllegalArgumentException("Bad sizes of arguments:\n" + Arrays.toString(distSeparators) +
                    "\n" + Arrays.toString(doubleValues));
        this.distSeparators = distSeparators;
        this.doubleValues = doubleValues;
        checkDistSeparatorsRise();
    }

    private void checkDistSeparatorsRise() {
        for (int i = 1; i < distSeparators.length; i++) {
            // The ints widen to double here, so the small tolerance lets equal neighbours pass;
            // [10, 10, 20] is accepted and [20, 10] throws.
            if (distSeparators[i] < distSeparators[i - 1] - 5e-9)
                throw new IllegalArgumentException("Distance separators were expected " +
                        "to rise, but was: " + Arrays.toString(distSeparators));
        }
    }

    public double valueAt(int distNum) {
        return doubleValues[distNum];
    }

    public int separatorAt(int separatorNum) {
        return distSeparators[separatorNum];
    }

    public int getDistancesCount() {
        // Levels count as values, which is one more than the number of separators.
        return doubleValues.length;
    }

    public double[] getValues() {
        return doubleValues;
    }

    public int[] getDistSeparators() {
        return distSeparators;
    }
}
