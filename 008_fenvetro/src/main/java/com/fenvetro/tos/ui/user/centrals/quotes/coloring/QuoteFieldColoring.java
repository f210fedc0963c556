package com.fenvetro.tos.ui.user.centrals.quotes.coloring;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.user.TrendDirection;

/**
 * One field coloring object
 */
public class QuoteFieldColoring {
    protected double stickyValue;
    protected TrendDirection coloring;

    public QuoteFieldColoring() {
        stickyValue = Double.NaN;
        coloring = TrendDirection.NEUTRAL;
    }

    /**
     * Updates coloring by comparing the new value with the previously stored one
     * @param value - last
     */
    public void update(double value) {
        // Only a change of value moves the coloring. A repeated value keeps the last direction.
        if (!TosMath.equals(value, stickyValue)) {
            // The first value after construction or clear is only stored. A direction needs two
            // real values.
            if (!Double.isNaN(value) && !Double.isNaN(stickyValue)) {
                coloring = value > stickyValue ? TrendDirection.UP : TrendDirection.DOWN;
            }
            stickyValue = value;
        }
    }

    public TrendDirection getColoringValue() {
        // NaN means no value yet, so the field is neutral whatever direction was last stored.
        return Double.isNaN(stickyValue) ? TrendDirection.NEUTRAL : coloring;
    }

    /**
     * Clear coloring states. Coloring becomes neutral until new values arrive.
     */
    public void clear() {
        stickyValue = Double.NaN;
        coloring = TrendDirection.NEUTRAL;
    }
}
