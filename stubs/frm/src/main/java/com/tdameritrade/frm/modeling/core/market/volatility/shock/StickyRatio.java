// Stand-in for the TDA modelling library (com.tdameritrade.frm), which no registry serves.
package com.tdameritrade.frm.modeling.core.market.volatility.shock;

import com.tdameritrade.frm.modeling.core.market.volatility.curve.IVolatilityCurve;

/**
 * A volatility shock in which the smile moves with the price: after the price moves by a ratio
 * (held within the minimum and maximum ratio) a strike takes the volatility the smile had at the
 * strike divided by that ratio, capped.
 */
public class StickyRatio {
    private final double maxRatio;
    private final double minRatio;
    private final double volatilityCap;

    public StickyRatio(double maxRatio, double minRatio, double volatilityCap) {
        this.maxRatio = maxRatio;
        this.minRatio = minRatio;
        this.volatilityCap = volatilityCap;
    }

    /**
     * @param price price before the shock, also the forward of the curve.
     * @param stressedPrice price after the shock.
     */
    public double calculateStressedVolatility(IVolatilityCurve curve, double strike, double price, double stressedPrice) {
        double ratio = stressedPrice / price;
        if (!Double.isNaN(maxRatio))
            ratio = Math.min(ratio, maxRatio);
        if (!Double.isNaN(minRatio))
            ratio = Math.max(ratio, minRatio);
        double volatility = curve.getVolatility(strike / ratio, price);
        return Double.isNaN(volatilityCap) ? volatility : Math.min(volatility, volatilityCap);
    }
}
