/*
 * Computes a theoretical price for a quote under the user's days, root price and volatility
 * adjustments. Non-option symbols get their mark plus the root price adjustment converted to
 * dollars. Options are priced with OptionsModel.DEFAULT from PricingParameters built from the
 * mapped quote's adjusted root mark, the shifted volatility and expiration, and the instrument's
 * strike and type. getTheoPriceAdjInDollars converts the root adjustment by mode, and SIGMA mode
 * uses getPriceByNormalValue. Missing instruments, bad volatility or parameters rejected by the
 * model give NaN.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.margining.DaysToExpirationUtil;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.user.util.VolatilityClientSideUtil;
import com.fenvetro.tos.util.SymbolUtil;

public class LegacyTheoPriceCalculator implements ClientTheoPriceCalculator {
    @Override
    public double getTheoPrice(OrderManagementSystem oms, FullQuote fullQuote, double theoDaysAdjustment,
        double theoRootPriceAdjustment, FullQuoteAdjustmentMode mode, double theoVolatilityAdjustment)
    {
        // The mapped quote is used only to find the option's root price; volatility, strike and
        // expiry come from the original quote's instrument.
        FullQuote mappedFullQuote = fullQuote.getMappedFullQuote();
        Instrument instrument = fullQuote.getInstrument();
        if (instrument == null)
            return Double.NaN;
        FullQuote rootFullQuote = fullQuote.dirtyGetBaseQuote(instrument);
        // The yield is worked out before the branch because both the option and non-option paths
        // pass it on.
        double dividendYield = VolatilityClientSideUtil.getDividendYield(oms, fullQuote, fullQuote.getImpliedOrRootYield(rootFullQuote.getYield()));
        if (!SymbolUtil.isOptionSymbol(fullQuote.getSymbol())) {
            return fullQuote.getMark(oms) + getTheoPriceAdjInDollars(oms, theoRootPriceAdjustment, theoDaysAdjustment,
                mode, fullQuote, rootFullQuote, dividendYield);
        }

        // The adjustment is added to the volatility as is; a NaN or infinite result yields NaN.
        double volatility = fullQuote.getVolatility(oms) + theoVolatilityAdjustment;
        if (!Double.isInfinite(volatility) && !Double.isNaN(volatility)) {
            FullQuote mappedRootFQ = mappedFullQuote.dirtyGetBaseQuote(mappedFullQuote.getInstrument());
            double root_price = mappedRootFQ.getMark(oms) + getTheoPriceAdjInDollars(
                    oms,
                    theoRootPriceAdjustment, theoDaysAdjustment, mode, fullQuote, mappedRootFQ, dividendYield
            );
            PricingParameters fpp = new PricingParameters();
            // Future options are priced with zero yield and zero interest rate.
            if (instrument.isFutureOption()) {
                fpp.setYield(0.0);
                fpp.setInterestRate(0.0);
            } else {
                fpp.setYield(dividendYield);
                fpp.setInterestRate(VolatilityClientSideUtil.getInterestRate(oms, fullQuote));
            }
            fpp.setVolatility(volatility);
            fpp.setRootPrice(root_price);
            // days adjustment is converted to milliseconds
            fpp.setDaysToExpiration(
                    DaysToExpirationUtil.calculateDaysToExpirationMillisByTime(instrument.getExpirationForMath() +
                            (long) (theoDaysAdjustment * 8.64E07), fullQuote.getCurrentTime())
            );
            fpp.setUnderlyingFactor(instrument.getUnderlyingFactor());
            fpp.setEuropean(instrument.isEuropeanOption());
            fpp.setPut(instrument.getOptionType() == OptionType.PUT);
            // The strike is scaled by the same underlying factor set just above.
            fpp.setStrike(instrument.getCoercedStrike(fullQuote.getComplexCoercedStrikeCalculator()) * instrument.getUnderlyingFactor());
            fpp.fitInRange();
            // A non-null result from isValidForPricing means the parameters were rejected.
            if (OptionsModel.isValidForPricing(fpp) != null)
                return Double.NaN;
            double price = OptionsModel.DEFAULT.priceOption(fpp, null);
            // Prices below 1.0 are returned unrounded (0.456 stays 0.456); larger ones go through
            // roundEvenCents.
            if (TosMath.compare(price, 1.0) < 0) {
                return price;
            } else {
                return TosMath.roundEvenCents(price);
            }
        } else {
            return Double.NaN;
        }
    }


    /**
     * DOLLAR returns the adjustment as is. PERCENT takes that share of the root mark: 5 with a
     * mark of 200 gives 10. A NaN result becomes 0, so callers add nothing. The adjustment is
     * boxed, so a null value throws NullPointerException at the first assignment.
     */
    public static double getTheoPriceAdjInDollars(OrderManagementSystem oms,
                                            Double theoRootPriceAdjustment, double theoDaysAdjustment,
                                            final FullQuoteAdjustmentMode mode, FullQuote fullQuote,
                                            FullQuote rootFullQuote,
                                            double dividendYield)
    {
        double retVal = theoRootPriceAdjustment;
        switch (mode) {
            case DOLLAR:
                retVal = theoRootPriceAdjustment;
                break;
            case PERCENT:
                retVal = theoRootPriceAdjustment * rootFullQuote.getMark(oms) / 100;
                break;
            case SIGMA:
                retVal = getPriceByNormalValue(oms, rootFullQuote, fullQuote, theoRootPriceAdjustment, theoDaysAdjustment, dividendYield);
                break;
            default:
                // No adjustment
                break;
        }
        return Double.isNaN(retVal) ? 0 : retVal;
    }


    /**
     * Returns the dollar move of the root mark S for a shift of k sigmas: S*exp(k*vol*sqrt(t) +
     * t*(r - q - vol^2/2)) - S. Here t is days to expiry plus the days adjustment minus one,
     * divided by 365.2422. With S 100, k 1, vol 0.2, t 1 and r = q = 0, this gives about 19.72.
     * Negative days or a NaN mark or sigma return NaN, and a NaN yield counts as 0.
     */
    public static double getPriceByNormalValue(OrderManagementSystem oms, FullQuote rootFullQuote, FullQuote fullQuote, double sigmas, double theoDaysAdjustment, double dividendYield) {
        double daysInYear = 365.2422;
        Instrument instrument = fullQuote.getInstrument();
        double rootPrice = rootFullQuote.getMark(oms);
        double daysToExpiration = instrument == null
            ? Double.NaN
            : instrument.daysToExpiration(rootFullQuote.getCurrentTime()) + theoDaysAdjustment - 1.;
        if (daysToExpiration < 0 || Double.isNaN(sigmas) || Double.isNaN(rootPrice))
            return Double.NaN;
        double years = daysToExpiration / daysInYear;
        double yield = Double.isNaN(dividendYield) ? 0 : dividendYield;
        return rootPrice * Math.exp(sigmas * rootFullQuote.getVolatility(oms) * Math.sqrt(years) +
                years * (rootFullQuote.dirtyGetInterestRate() - yield - rootFullQuote.getVolatility(oms) * rootFullQuote.getVolatility(oms) / 2.)) -
                rootFullQuote.getMark(oms);
    }
}
