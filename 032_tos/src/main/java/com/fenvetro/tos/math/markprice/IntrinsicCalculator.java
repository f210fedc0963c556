/*
 * Computes an option's intrinsic value and provides the final mark-price limiting step that
 * LastMarkPriceCalculator and MiddleAskBidMarkPriceCalculator both apply.
 */
package com.fenvetro.tos.math.markprice;

import com.fenvetro.tos.util.SymbolUtil;

/**
 * Intrinsic value calculator. Additionally provides a mark price limitation method, which currently
 * returns the given mark price unchanged.
 */
public class IntrinsicCalculator {
    private IntrinsicCalculator() {
    }

    public static double limitMarkPrice(double mark, double coercedStrike, double underlyingPrice, String symbol,
                                        boolean europeanOption, double underlyingFactor, String additionalUnderlyings) {
        return mark;
    }

    public static double calculateIntrinsic(String symbol, double coercedStrike, double underlyingPrice,
                                            double underlyingFactor) {
        if (!SymbolUtil.isOptionSymbol(symbol)) {
            return Double.NaN;
        }

        // Put code gives +1, so value is strike minus underlying; any other code gives -1. E.g.
        // strike 100, underlying 90, factor 2: a put gives 20, a call gives max(0, -10) = 0.
        double settlementMultiplier = SymbolUtil.getOptionCode(symbol) == 'P' ? 1 : -1;

        return Math.max(0, settlementMultiplier * (coercedStrike - underlyingPrice)) * underlyingFactor;
    }
}
