/*
 * Holds three fixed markup rates and applies the bid or offer conversion markup to a conversion
 * rate.
 */
package com.fenvetro.tos.data.forex.financing.profile;

import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;

public class FinancingProfileMarkups implements Serializable {

    private static final long serialVersionUID = -5351467377691676737L;

    private final double financingMarkup;
    private final double bidConversionMarkup;
    private final double offerConversionMarkup;

    public FinancingProfileMarkups(double financingMarkup, double bidConversionMarkup, double offerConversionMarkup) {
        this.financingMarkup = financingMarkup;
        this.bidConversionMarkup = bidConversionMarkup;
        this.offerConversionMarkup = offerConversionMarkup;
    }

    public double getFinancingMarkup() {
        return financingMarkup;
    }

    public double getBidConversionMarkup() {
        return bidConversionMarkup;
    }

    public double getOfferConversionMarkup() {
        return offerConversionMarkup;
    }

    /**
     * Positive amounts lower the rate by the bid markup; zero or negative amounts raise it by the
     * offer markup. With a rate of 1.25 and markups of 0.02, an amount of 1000 gives 1.25 × 0.98 =
     * 1.225, and an amount of -1000 gives 1.25 × 1.02 = 1.275.
     */
    public double calculateMarkupRate(double conversionRate, double amount) {
        double adjustedConversionRate = conversionRate * (amount > 0 ? 1 - bidConversionMarkup : 1 + offerConversionMarkup);

        // An adjusted rate that TosMath.isPositive rejects, such as the negative result of a bid
        // markup above 1.0, is reported as NaN instead.
        if (!TosMath.isPositive(adjustedConversionRate))
            return Double.NaN;

        return adjustedConversionRate;
    }

    @Override
    public String toString() {
        return "FinancingProfileMarkups{" +
                "financingMarkup=" + financingMarkup +
                ", bidConversionMarkup=" + bidConversionMarkup +
                ", offerConversionMarkup=" + offerConversionMarkup +
                '}';
    }
}
