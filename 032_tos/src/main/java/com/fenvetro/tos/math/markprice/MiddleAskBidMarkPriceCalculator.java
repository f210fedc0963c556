package com.fenvetro.tos.math.markprice;

import com.fenvetro.tos.math.TosMath;

/**
 * Calculator, which calculates mark price basing only on average bid and ask.
 * If both bid and ask are zero then mark price is {@link Double#NaN}.
 * <p/>
 * The middle price is finally passed through {@link IntrinsicCalculator#limitMarkPrice}.
 */
public class MiddleAskBidMarkPriceCalculator {
    private MiddleAskBidMarkPriceCalculator() {
    }

    /**
     * Form with no option data; the limit step returns the midpoint unchanged.
     */
    public static double calculate(double bid, double ask) {
        return calculate(bid, ask, 0, 0, "", true, 1, null);
    }

    public static double calculate(double bid, double ask, double strike, double underlyingPrice, String symbol,
                                   boolean europeanOption, double underlyingFactor, String additionalUnderlyings) {
        double mark;
        // Only both sides zero means no quote. A single zero side is still averaged, so bid 0 and
        // ask 2 give 1.
        if (TosMath.equals(bid, 0.0) && TosMath.equals(ask, 0.0)) {
            mark = Double.NaN;
        } else {
            mark = (bid + ask) * 0.5;
        }

        return IntrinsicCalculator.limitMarkPrice(mark, strike, underlyingPrice, symbol, europeanOption,
                underlyingFactor, additionalUnderlyings);
    }
}
