package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.tos.data.Instrument;

/**
 * <p>
 * Utility methods for extracting bid / ask adjusted custom pricing values.
 */
public class ExtendedPricingHelper {

    private ExtendedPricingHelper() {
        // prevent instantiation
    }

    /**
     * <p>
     * Returns bid or ask price for provided instrument.
     *
     * @param pricing specifies price data.
     * @param instrument specifies instrument to get price for.
     * @param bidPrice specifies that bid price or ask price should be returned.
     * @param defPrice specifies that if bid or ask price is not available
     * then default price should be returned instead of {@code NaN}.
     * @return the bid or ask price of the provided instrument.
     */
    public static double getInstrumentPrice(InstrumentPricing pricing, Instrument instrument, boolean bidPrice,
        boolean defPrice)
    {
        // NaN marks a missing bid or ask. When defPrice is set, getPrice is the fallback, and it
        // may itself be NaN.
        double price = bidPrice ? pricing.getBidPrice(instrument) : pricing.getAskPrice(instrument);

        if (!Double.isNaN(price))
            return price;

        return defPrice ? pricing.getPrice(instrument) : Double.NaN;
    }

    /**
     * <p>
     * Returns bid or ask price for underlying instrument.
     * In case if it is not available returns regular underlying price.
     *
     * @param bidPrice specifies that bid price or ask price should be returned.
     * @param defPrice specifies that if bid or ask price is not available
     * then default price should be returned instead of {@code NaN}.
     * @return the bid or ask price of extended pricing if it is available,
     * otherwise the regular underlying price or {@code NaN}.
     */
    public static double getUnderlyingPrice(MarginablePricing pricing, boolean bidPrice, boolean defPrice) {
        // Pricing without the extended interface has no bid or ask, so it goes straight to the
        // fallback. With defPrice false, such pricing always yields NaN.
        if (pricing instanceof ExtendedMarginablePricing) {
            ExtendedMarginablePricing ep = (ExtendedMarginablePricing)pricing;

            double price = bidPrice ? ep.getBidUnderlyingPrice() : ep.getAskUnderlyingPrice();

            if (!Double.isNaN(price))
                return price;
        }

        return defPrice ? pricing.getUnderlyingPrice() : Double.NaN;
    }

}
