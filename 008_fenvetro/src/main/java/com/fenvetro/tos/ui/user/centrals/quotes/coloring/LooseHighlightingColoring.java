/*
 * Turns the field NEUTRAL when a value equal to the stored one arrives; any other value is colored
 * up or down as the base class does.
 */
package com.fenvetro.tos.ui.user.centrals.quotes.coloring;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.user.TrendDirection;

public class LooseHighlightingColoring extends QuoteFieldColoring {
    @Override
    public void update(double value) {
        if (TosMath.equals(value, stickyValue)) {
            coloring = TrendDirection.NEUTRAL;
        } else {
            super.update(value);
        }
    }
}
