// Stand-in for com.dxfeed.glossary.PriceIncrements of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.glossary;

import java.io.Serializable;

/**
 * The price steps of an instrument.
 */
public final class PriceIncrements implements Serializable {
    private static final long serialVersionUID = 1L;

    /** No price steps. */
    public static final PriceIncrements EMPTY = new PriceIncrements(new double[0]);

    private final double[] increments;

    private PriceIncrements(double[] increments) {
        this.increments = increments;
    }

    /**
     * A copy of the price steps.
     */
    public double[] getPriceIncrements() {
        return increments.clone();
    }
}
