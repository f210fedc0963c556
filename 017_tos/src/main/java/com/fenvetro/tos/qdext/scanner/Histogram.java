package com.fenvetro.tos.qdext.scanner;

import com.fenvetro.tos.qdext.scanner.formula.Expression;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * View of common histogram that stores information about minimum and maximum values, number of values and
 * values frequency in order. Closest interval edges are excluded, other edges are included.
 * Equal values are included into one interval.
 */
public final class Histogram implements Serializable {
    public static final int MAX_INTERVAL_COUNT = 50;
    private static final double CUT_NUMBER = 0.03; // in best case cut 6% near some values, but nor more than 3%
    /**
     * The outer tails are kept as separate intervals only when each spans at least 10% of the
     * trimmed range.
     */
    private static final double CUT_RANGE = 0.1;

    private static final long serialVersionUID = 123454321L;

    private final Expression expression;
    private final float eps;
    @NotNull
    private final float[] intervals;
    @NotNull
    private final float[] heights;

    // =================== public interface ===================

    /**
     * Construct histogram with custom interval values and given height.
     */
    public Histogram(Expression expression, double eps, float[] intervals, float[] heights) {
        if (intervals.length == 0 || heights.length == 0)
            throw new IllegalArgumentException("Empty data.");
        // Intervals are edges, so n heights need n + 1 edges. For example, 50 bars use 51 edges.
        if (intervals.length != heights.length + 1)
            throw new IllegalArgumentException("Number of heights must be less by one than number of intervals.");

        this.expression = expression;
        this.eps = (float) eps;
        this.intervals = intervals;
        this.heights = heights;
    }

    public Expression getExpression() {
        return expression;
    }

    public double getEps() {
        return eps;
    }

    public int size() {
        return heights.length;
    }

    public double getMinimum(int index) {
        return intervals[index];
    }

    public double getMaximum(int index) {
        return intervals[index + 1];
    }

    public double getHeight(int index) {
        return heights[index];
    }

    /**
     * Spacing is compared one interval in from each end, because the first and last intervals may
     * hold the outer tails. This needs at least 5 edges. Widths growing by more than 1% indicate
     * log spacing from splitInterval.
     */
    public boolean isLogarithmic() {
        if (intervals.length < 5)
            return false;
        double d1 = intervals[2] - intervals[1];
        double d2 = intervals[intervals.length - 2] - intervals[intervals.length - 3];
        return d2 > d1 * 1.01;
    }

    public String toString() {
        return "Histogram{" +
                "expression=" + expression +
                ", eps=" + eps +
                ", intervals.length=" + intervals.length +
                ", heights.length=" + heights.length +
                '}';
    }

    /**
     * Sums heights in [left, right), with right exclusive. Each float is truncated to int as it is
     * added.
     */
    public int getTotal(int left, int right) {
        int matches = 0;
        for (int i = left; i < right; i++)
            matches += heights[i];
        return matches;
    }

    /**
     * Creates one-interval empty histogram.
     */
    public static Histogram createEmptyHistogram(Expression expression, double eps) {
        return new Histogram(expression, eps, new float[] {
            Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY }, new float[] { 0f });
    }

    /**
     * Destructively processes values array, outputs histogram to intervals and heights.
     * Creates {@link #MAX_INTERVAL_COUNT} intervals, or one empty interval when all values are nearly equal.
     */
    public static Histogram buildHistogram(Expression expression, double eps, double[] values, int size) {
        // Sorts only the first size elements in place. The caller's array is reordered.
        Arrays.sort(values, 0, size);
        if (size == 0 || Math.abs(values[0] - values[size - 1]) < eps) // almost equal values
            return createEmptyHistogram(expression, eps);

        // calculate cut indexes - should be near centile (usually, 0.03), but should not split equal values
        int min_cut = (int) (size * CUT_NUMBER);
        // For example, size 1000 gives min_cut 30, comparing indexes 30 and 969. The cut shrinks
        // while those two values are within eps, so near-equal data is not cut away entirely.
        while (min_cut > 0 && Math.abs(values[min_cut] - values[size - 1 - min_cut]) < eps) // skip equal values
            min_cut--;
        int max_cut = size - 1 - min_cut;

        // if cut of 6% (cut and sides) is less than 10% of total interval, remove extreme edges
        double cut_range = (values[max_cut] - values[min_cut]) * CUT_RANGE;
        // A short tail is merged back into the main range rather than given its own interval.
        if (values[min_cut] - values[0] < cut_range)
            min_cut = 0;
        if (values[size - 1] - values[max_cut] < cut_range)
            max_cut = size - 1;

        // built intervals (MAX_INTERVAL_COUNT intervals)
        float[] intervals = new float[MAX_INTERVAL_COUNT + 1];
        // A kept tail takes edge slot 0 or 50 for itself. The inner range then gets 49 or 48
        // evenly or log-spaced intervals.
        splitInterval(values[min_cut], values[max_cut], intervals, min_cut == 0 ? 0 : 1, max_cut == size - 1 ? MAX_INTERVAL_COUNT : MAX_INTERVAL_COUNT - 1);
        // The extreme edges are set exactly, because exp(log(x)) and float rounding may not
        // reproduce the real minimum and maximum.
        intervals[0] = (float)values[0];
        intervals[MAX_INTERVAL_COUNT] = (float)values[size - 1];

        // calc heights
        float[] heights = new float[MAX_INTERVAL_COUNT];
        for (int i = 0, j = 0; j < size; j++) {
            // Values are sorted, so i only moves forward. A value equal to an edge goes to the
            // interval on its right. The index stops at the last interval, so the maximum lands
            // there.
            while (i < MAX_INTERVAL_COUNT - 1 && intervals[i + 1] <= values[j])
                i++;
            heights[i]++;
        }

        return new Histogram(expression, eps, intervals, heights);
    }

    // splits (min, max) interval into sub-intervals, logarithmically for positive min, outputs to interval[from ... to]
    private static void splitInterval(double min, double max, float[] interval, int from, int to) {
        // Log spacing needs a positive minimum. For example, min 1, max 100, from 0 to 2 gives
        // edges 1, 10, 100. from < to always holds here, so there is no division by zero.
        if (min > 1e-4) {
            min = Math.log(min);
            max = Math.log(max);
            for (int i = from; i <= to; i++)
                interval[i] = (float)Math.exp((float)((min * (to - i) + max * (i - from)) / (to - from)));
        } else {
            for (int i = from; i <= to; i++)
                interval[i] = (float)((min * (to - i) + max * (i - from)) / (to - from));
        }
    }
}
