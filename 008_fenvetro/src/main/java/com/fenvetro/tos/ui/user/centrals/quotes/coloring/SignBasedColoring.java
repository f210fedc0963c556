package com.fenvetro.tos.ui.user.centrals.quotes.coloring;

import com.fenvetro.tos.ui.user.TrendDirection;

/**
 * Coloring based on sign of last values.
 * The idea to be used for fields like NetChange and
 * PercentChange, which have their own coloring
 */
public class SignBasedColoring extends QuoteFieldColoring {
    @Override
    public TrendDirection getColoringValue() {
        // Ignores the stored direction. NaN fails both comparisons and so is neutral.
        return stickyValue > 0 ? TrendDirection.UP : (stickyValue < 0 ? TrendDirection.DOWN : TrendDirection.NEUTRAL);
    }
}
