package com.fenvetro.tos.math.markprice;

/**
 * Calculator, which calculates mark price basing on last data.
 * <ul>
 *     <li>if last is {@code NaN} and bid or ask is present then {@code 0} will be taken as last</li>
 *     <li>if bid and ask are both greater than {@code 0} then <i>last</i> is limited by bid and ask:
 *     <ul>
 *     <li>if <i>last</i> less than bid then <i>mark = bid</i></li>
 *     <li>if <i>last</i> greater than ask then <i>mark = ask</i></li>
 *     </ul>
 *     </li>
 *     <li>if bid and ask indicates market is crossed then return <i>last</i></li>
 * </ul>
 * The result is finally passed through {@link IntrinsicCalculator#limitMarkPrice}.
 */
public class LastMarkPriceCalculator {
    private LastMarkPriceCalculator() {
    }

    public static double calculate(double last, double bid, double ask, double strike, double underlyingPrice,
                                   String symbol, boolean isEuropeanOption, double underlyingFactor,
                                   String additionalUnderlyings) {
        // A missing last becomes 0 only when bid or ask exists; with neither, the result stays
        // NaN.
        if (Double.isNaN(last) && (!Double.isNaN(bid) || !Double.isNaN(ask))) {
            last = 0;
        }
        double mark = last;

        // Clamps only on a positive, uncrossed quote: bid 10, ask 12 turns last 9 into 10 and last
        // 13 into 12; otherwise last is kept.
        if (bid > 0 && ask > 0 && bid <= ask) {
            if (mark < bid) {
                mark = bid;
            } else if (mark > ask) {
                mark = ask;
            }
        }

        return IntrinsicCalculator.limitMarkPrice(mark, strike, underlyingPrice, symbol, isEuropeanOption, underlyingFactor, additionalUnderlyings);
    }
}
