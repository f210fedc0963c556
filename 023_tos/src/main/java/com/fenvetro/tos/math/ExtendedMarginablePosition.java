package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginablePosition;

/**
 * <p>
 * Margining position with additional information intended for processing
 * by customized implementations of margining.
 *
 * <p>
 * Provides additional information intended for calculation of actual equity of the position.
 * {@link ExtendedMarginablePricing} should be used for this purpose.
 *
 */

public interface ExtendedMarginablePosition extends MarginablePosition {
    /**
     * <p>
     * Returns the position cost required for equity calculation.
     *
     * @return the cost of the position.
     */
    public double getPositionCost();
}
