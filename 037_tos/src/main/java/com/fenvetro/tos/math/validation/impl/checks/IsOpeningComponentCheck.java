/*
 * Tells whether a component's exposure changed on an active side: any change in the shortest
 * quantity when either value is negative, or in the longest quantity when either is positive,
 * counts as opening.
 */
package com.fenvetro.tos.math.validation.impl.checks;

import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMath;

public final class IsOpeningComponentCheck {

    private IsOpeningComponentCheck() {
    }

    public static boolean check(
        PositionMargining originalMargining, PositionMargining resultingMargining,
        int originalComponentIndex, int resultingComponentIndex) {

        double original = originalMargining.getShortestComponentQuantity(originalComponentIndex);
        double resulting = resultingMargining.getShortestComponentQuantity(resultingComponentIndex);
        // For example, shortest quantities 0 and 0 pass on, while -100 and -50 return true because
        // they differ and one is negative.
        if (!TosMath.equals(original, resulting) && (TosMath.isNegative(original) || TosMath.isNegative(resulting)))
            return true;

        original = originalMargining.getLongestComponentQuantity(originalComponentIndex);
        resulting = resultingMargining.getLongestComponentQuantity(resultingComponentIndex);
        if (!TosMath.equals(original, resulting) && (TosMath.isPositive(original) || TosMath.isPositive(resulting)))
            return true;

        return false;
    }

}
