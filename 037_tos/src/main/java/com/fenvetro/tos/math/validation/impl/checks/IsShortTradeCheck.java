/*
 * Tells whether the orders deepen a short underlying position, comparing shortest underlying
 * quantities with a 0.001 tolerance.
 */
package com.fenvetro.tos.math.validation.impl.checks;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.validation.impl.positionmargining.ValidationPositionMarginer;

public final class IsShortTradeCheck {

    private IsShortTradeCheck() {
    }

    public static boolean check(String symbol, ValidationPositionMarginer marginer) {
        double resultQuantity = marginer.getResultingMargining(symbol).getShortestUnderlyingQuantity();
        if (TosMath.compare(resultQuantity, 0, 0.001) >= 0) {
            // trade does cover shorts completely
            return false;
        }
        double originalQuantity = marginer.getOriginalMargining(symbol).getShortestUnderlyingQuantity();
        // For example, original -100 and resulting -150 give true, while resulting -50 gives
        // false.
        return TosMath.compare(resultQuantity, originalQuantity, 0.001) < 0;
    }

}
