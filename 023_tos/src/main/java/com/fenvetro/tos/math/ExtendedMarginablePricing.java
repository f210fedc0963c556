package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginablePricing;

/**
 * <p>
 * Margining pricing information with additional parameters intended for processing
 * by customized implementations of margining.
 *
 * <p>
 * Provides additional parameters that are used for equity calculation.
 * {@link ExtendedMarginablePosition} should be used for this purpose.
 *
 */

public interface ExtendedMarginablePricing extends MarginablePricing {

    /**
     * <p>
     * Returns bid price of the underlying instrument.
     * Is intended to be used for long equity current value calculation.
     *
     * @return the bid price of the underlying instrument.
     */
    public double getBidUnderlyingPrice();

    /**
     * <p>
     * Returns ask price of the underlying instrument.
     * Is intended to be used for short equity current value calculation.
     *
     * @return the ask price of the underlying instrument.
     */
    public double getAskUnderlyingPrice();
}
