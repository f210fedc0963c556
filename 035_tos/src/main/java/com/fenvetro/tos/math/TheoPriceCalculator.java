package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.DaysToExpirationUtil;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OptionType;

public class TheoPriceCalculator {

    /**
     * 8.64E07 is 24 * 60 * 60 * 1000, the number of milliseconds in one day.
     */
    private static final double MS_PER_DAY = 8.64E07;
    /**
     * Mean length of a year in days, used to turn days to expiration into years.
     */
    private static final double DAYS_IN_YEAR = 365.2422;
 
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    public TheoPriceCalculator(CoercedStrikeCalculator coercedStrikeCalculator) {
        this.coercedStrikeCalculator = coercedStrikeCalculator;
    }

    public double calculatePrice(final Instrument instrument, double adjustedUnderlyingPrice,
                                 double adjustedVolatility, double adjustedDaysToExpiration,
                                 double optionInterestRate, double dividendYield) {

        // Non-option instruments have no option model, so the underlying price is their
        // theoretical price.
        if (!instrument.isOption())
            return adjustedUnderlyingPrice; // for non-option instrument we return current underlying price
        if (Double.isInfinite(adjustedVolatility) || Double.isNaN(adjustedVolatility))
            return Double.NaN;
        PricingParameters fpp = new PricingParameters();
        // Future options are priced with zero yield, zero interest rate and an underlying factor
        // of 1.
        if (instrument.isFutureOption()) {
            fpp.setYield(0.0);
            fpp.setInterestRate(0.0);
            fpp.setUnderlyingFactor(1.0);
        } else {
            fpp.setYield(dividendYield);
            fpp.setInterestRate(optionInterestRate);
            fpp.setUnderlyingFactor(instrument.getUnderlyingFactor());
        }
        fpp.setVolatility(adjustedVolatility);
        fpp.setRootPrice(adjustedUnderlyingPrice);
        fpp.setDaysToExpiration(adjustedDaysToExpiration);
        fpp.setEuropean(instrument.isEuropeanOption());
        fpp.setPut(instrument.getOptionType() == OptionType.PUT);
        // The strike is scaled by the instrument's underlying factor even for future options; for
        // example, coerced strike 50 with factor 0.5 gives 25.
        fpp.setStrike(instrument.getCoercedStrike(coercedStrikeCalculator) * instrument.getUnderlyingFactor());
        fpp.fitInRange();

        // A non-null result marks the fitted parameters as unusable, so no price is produced.
        if (OptionsModel.isValidForPricing(fpp) != null)
            return Double.NaN;
        double price = OptionsModel.DEFAULT.priceOption(fpp, null);
        // Prices below 1 are returned unrounded; prices of 1 or more are rounded to even cents.
        if (TosMath.compare(price, 1) < 0) {
            // return the unrounded price if it's less than 1
            return price;
        }
        // round it to even cents
        return TosMath.roundEvenCents(price);
    }

    /**
     * Adjusts theoretical volatility by adding the given adjustment.
     * @param optionVolatility Original volatility of the option.
     * @param adjustment Volatility adjustment.
     */
    public static double adjustVolatility(double optionVolatility, double adjustment) {
        return optionVolatility + adjustment;
    }

    /**
     * Adjusts number of days to expiration.
     *
     * @param option                      Option instrument. Must be valid option instrument.
     * @param daysToExpirationAdjustment  Number of days to adjust option expiration by. Can be positive or negative
     *                                    or zero.
     * @param currentTime                 Current time in milliseconds since 1-Jan-1970 (base for options pricing).
     */
    public static double adjustDaysToExpiration(Instrument option, double daysToExpirationAdjustment,
                                                long currentTime) {
        // The adjustment shifts the expiration time, truncated to whole milliseconds; for example,
        // 1.5 days adds 129,600,000 ms.
        return DaysToExpirationUtil.calculateDaysToExpirationMillisByTime(
            option.getExpirationForMath() + (long)(daysToExpirationAdjustment * MS_PER_DAY), currentTime);
    }

    // == ADJUSTING UNDERLYING PRICE ==

    /**
     * Adjusts theoretical underlying price according to the given adjustment mode.
     *
     * @param theoPriceAdjMode            Theo Price Adjustments mode
     * @param underlyingPrice             Underlying price, used as a derivative price.
     * @param currentTime                 Current time in milliseconds since 1-Jan-1970 (base for options pricing).
     * @param underlyingPriceAdjustment   Underlying price adjustment. Can be positive or negative.
     * @param daysToExpirationAdjustment  Days to expiration adjustment.
     * @param dividendYield               Underlying dividend yield
     * @param underlyingVolatility        Underlying theoretical volatility.
     * @param interestRate                InterestRate used.
     * @param option                      Option instrument.
     * @return Adjusted underlying theoretical price.
     */
    public static double adjustUnderlyingPrice(PriceAdjustmentMode theoPriceAdjMode,
                                               double underlyingPrice,
                                               long currentTime,
                                               double underlyingPriceAdjustment,
                                               double daysToExpirationAdjustment,
                                               double dividendYield, double underlyingVolatility, double interestRate,
                                               Instrument option) {

        // The adjustment is always converted to dollars first, so the result stays in price units
        // whatever the mode.
        return underlyingPrice + getTheoPriceAdjInDollars(option, currentTime, underlyingPrice, underlyingVolatility,
            interestRate, underlyingPriceAdjustment, daysToExpirationAdjustment,
            theoPriceAdjMode, dividendYield);
    }

    /**
     * Converts underlying price adjustment to dollar value
     */
    private static double getTheoPriceAdjInDollars(Instrument instrument, long currentTime, double underlyingMarkPrice, 
                                                   double underlyingVolatility, double interestRate,
                                                   double theoRootPriceAdjustment, double theoDaysAdjustment,
                                                   PriceAdjustmentMode mode,  double dividendYield) {
        // Any mode other than PERCENT or SIGMA takes the adjustment as dollars. A null mode throws
        // at the switch.
        double retVal = theoRootPriceAdjustment;
        switch(mode) {
            case PERCENT:
                // For example, a 5 percent adjustment on a 200 mark gives 10.
                retVal = theoRootPriceAdjustment * underlyingMarkPrice / 100;
                break;
            case SIGMA:
                retVal = getPriceByNormalValue(instrument, currentTime, underlyingMarkPrice, underlyingVolatility,
                        interestRate, theoRootPriceAdjustment, theoDaysAdjustment, dividendYield);
                break;
        }
        // A NaN adjustment becomes 0, leaving the underlying price unchanged.
        return Double.isNaN(retVal) ? 0 : retVal;
    }

    /**
     * Calculates underlying price value adjustment by expected normal deviation
     * over the time remaining to expiration.
     */
    private static double getPriceByNormalValue(Instrument instrument, long currentTime, double underlyingMarkPrice,
                                               double underlyingVolatility, double interestRate, double sigmas,
                                               double theoDaysAdjustment, double dividendYield) {
        // A null instrument gives NaN days, which ends as a zero adjustment. One day is subtracted
        // from the adjusted days.
        double daysToExpiration = instrument == null ? Double.NaN :
                instrument.daysToExpiration(currentTime) + theoDaysAdjustment - 1;
        // Expired options and NaN inputs yield NaN, which the caller turns into 0.
        if (daysToExpiration < 0 || Double.isNaN(sigmas) || Double.isNaN(underlyingMarkPrice))
            return Double.NaN;
        double years = daysToExpiration / DAYS_IN_YEAR;
        double yield = Double.isNaN(dividendYield) ? 0.0 : dividendYield;
        // Subtracting sigma squared over 2 keeps the drift of the lognormal price at the interest
        // rate less the yield.
        double driftDecompensator = underlyingVolatility * underlyingVolatility / 2;
        double deviation = underlyingVolatility * Math.sqrt(years);
        // Price move to S * exp(k * sigma * sqrt(T) + T * (r - q - sigma^2 / 2)); for example,
        // sigma 0.3 with T 0.25 gives a deviation of 0.15.
        return underlyingMarkPrice * Math.exp(sigmas * deviation +
                years * (interestRate - yield - driftDecompensator)) - underlyingMarkPrice;
    }
}
