/*
 * Computes a limit price for a roll order that starts at the per-unit mid price and moves toward
 * the per-unit natural price as rolling days pass, scaled by a percentage. Both prices come from
 * one OrderPriceCalculator built over the given quote provider, with each total cost divided by
 * quantity times DV, and the result is rounded to the order's price step.
 */
package com.fenvetro.tos.orders.strategy.roller;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.OrderPriceCalculationMode;
import com.fenvetro.tos.math.OrderPriceCalculator;
import com.fenvetro.tos.math.QuoteProvider;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.PriceSteps;

public class PriceCalculator {
    private final OrderPriceCalculator orderPriceCalculator;

    public PriceCalculator(QuoteProvider quoteProvider) {
        orderPriceCalculator = new OrderPriceCalculator(quoteProvider);
    }

    /**
     * Same as the custom calculation, with the percentage supplied by StrategyUtil.
     */
    public double calculateAutoLimitPrice(OrderData rollOrder, int rollingDayNumber, int timeframeToRoll) {
        return calculateCustomLimitPrice(rollOrder, rollingDayNumber, timeframeToRoll,
                StrategyUtil.getAutoModePricePercentage());
    }

    /**
     * @return natural price per unit, not rounded
     */
    private double calculateNatPrice(OrderData rollOrder, double quantityDvProduct) {
        double naturalCost = orderPriceCalculator.calculateCost(rollOrder, OrderPriceCalculationMode.NATURAL_PRICE);
        return naturalCost / quantityDvProduct;
    }
    /**
     * @return middle price per unit, not rounded
     */
    private double calculateMiddlePrice(OrderData rollOrder, double quantityDvProduct) {
        double middleCost = orderPriceCalculator.calculateCost(rollOrder, OrderPriceCalculationMode.MIDDLE_PRICE);
        return middleCost / quantityDvProduct;
    }

    public double calculateCustomLimitPrice(OrderData rollOrder, int rollingDayNumber, int timeframeToRoll,
            double rollPricePercentage) {

        // NaN signals invalid input rather than a price.
        if (isTimeframeInvalid(rollingDayNumber, timeframeToRoll)) {
            return Double.NaN;
        }
        if (isPercentageInvalid(rollPricePercentage)) {
            return Double.NaN;
        }

        double quantityDvProduct = rollOrder.getQuantity() * rollOrder.getDV();
        double middlePrice = calculateMiddlePrice(rollOrder, quantityDvProduct);
        double naturalPrice = calculateNatPrice(rollOrder, quantityDvProduct);

        // The limit price moves from mid price towards natural price as rolling days pass
        double maxDifference = naturalPrice - middlePrice;
        double rollLimitPrice;
        // With a one-day timeframe the only valid day is 0, and the ramp below would divide by
        // zero.
        if (timeframeToRoll == 1) {
            rollLimitPrice = middlePrice; // In case timeframeToRoll == 1 limit price == mid price
        } else {
            // Day 0 gives the mid price and the last day, timeframeToRoll - 1, adds the full
            // scaled difference; e.g. mid 10.00, natural 10.40, timeframe 5, day 2 and percentage
            // 0.5 give 10.00 + 0.5 * 0.40 * 0.5 = 10.10 before rounding.
            rollLimitPrice = middlePrice
                    + (rollingDayNumber / (double) (timeframeToRoll - 1)) * maxDifference * rollPricePercentage;
        }
        return PriceSteps.roundPrice(rollOrder, rollLimitPrice);
    }

    private static boolean isPercentageInvalid(double rollPricePercentage) {
        // Rejects NaN and anything above 1.0, while negative values pass.
        return Double.isNaN(rollPricePercentage) || TosMath.compare(rollPricePercentage, 1.0) > 0;
    }

    private static boolean isTimeframeInvalid(int rollingDayNumber, int timeframeToRoll) {
        // Valid only when 0 <= rollingDayNumber < timeframeToRoll.
        return rollingDayNumber >= timeframeToRoll || rollingDayNumber < 0 || timeframeToRoll <= 0;
    }
}
