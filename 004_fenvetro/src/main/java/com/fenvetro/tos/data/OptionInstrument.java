/*
 * Static calculations that turn an option, its quote and the quote of its root into derived
 * figures: intrinsic and extrinsic value, covered and maximum covered return, probability in the
 * money, return on risk, percent in or out of the money and underlying quantity. Both quotes are
 * always read through the same OrderManagementSystem. Intrinsic value and probability use the
 * strike from a CoercedStrikeCalculator, while the percent-money methods use the raw strike.
 * Several methods return Double.NaN rather than throwing when a parent quote or instrument is
 * null, the instrument is not an option, or no days remain.
 */
package com.fenvetro.tos.data;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.chartdata.CallPut;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.math.StockModel;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.math.markprice.ComplexCoercedStrikeCalculator;
import com.fenvetro.tos.quotes.FullQuoteAccessor;

import org.jetbrains.annotations.NotNull;

public class OptionInstrument {

    /**
     * Private, so the class is used only through its static methods.
     */
    private OptionInstrument() {
    }


    /**
     * Computes settlementMultiplier × (underlying mark − coerced strike) × underlying factor,
     * floored at 0. With multiplier 1, factor 1, mark 105 and strike 100 this gives 5; with
     * multiplier −1 the product is −5 and the result is 0.
     */
    public static double getIntrinsic(Instrument instrument, double underlyingMark,
            CoercedStrikeCalculator coercedStrikeCalculator) {
        return Math.max(0.0, instrument.getOptionType().settlementMultiplier()
                * (underlyingMark - (coercedStrikeCalculator.getCoercedStrike(instrument)))
                * instrument.getUnderlyingFactor());
    }

    public static double getExtrinsic(double mark, double intrinsic) {
        // Not floored, so a mark below intrinsic gives a negative extrinsic: mark 4.8 with
        // intrinsic 5 gives −0.2.
        return mark - intrinsic;
    }

    public static double getCoveredReturn(OrderManagementSystem oms, FullQuoteAccessor fullQuote,
            FullQuoteAccessor rootFullQuote, CoercedStrikeCalculator coercedStrikeCalculator) {
        // A missing root quote yields NaN before any mark is read.
        if (rootFullQuote == null)
            return Double.NaN;

        // The root's mark serves as the underlying price for the intrinsic value.
        double intrinsic = getIntrinsic(fullQuote.getInstrument(), rootFullQuote.getMark(oms), coercedStrikeCalculator);
        double extrinsic = getExtrinsic(fullQuote.getMark(oms), intrinsic);

        Instrument instrument = fullQuote.getInstrument();
        if(!instrument.isOption())
            return Double.NaN;
        double daysToExpiration = instrument.getDaysToExpirationMillis(fullQuote.getCurrentTime());
        // Zero or negative days give NaN, which also keeps the division below from dividing by
        // zero.
        if (daysToExpiration <= 0)
            return Double.NaN;
        // Extrinsic as a fraction of the root mark, scaled by 365.2422 over the remaining days:
        // extrinsic 2, root mark 100 and 30 days give 2/100 × 365.2422/30 ≈ 0.2435.
        return extrinsic
                / rootFullQuote.getMark(oms)
                * 365.2422 / daysToExpiration;
    }

    /**
     * Same formula as the quote-based overload, for callers that already hold the parent mark,
     * extrinsic value and current time.
     */
    public static double getCoveredReturn(double parentMark, double extrinsic, Instrument instrument, long currentTime) {
        if(!instrument.isOption())
            return Double.NaN;
        double daysToExpiration = instrument.getDaysToExpirationMillis(currentTime);
        if (daysToExpiration <= 0)
            return Double.NaN;
        return extrinsic
                / parentMark
                * 365.2422 / daysToExpiration;
    }

    /**
     * Adds the option's getOptionOTM amount to extrinsic before annualizing, and clamps the result
     * at 0.
     */
    public static double getMaxCoveredReturn(OrderManagementSystem oms, FullQuoteAccessor fullQuote,
            FullQuoteAccessor rootFullQuote, Instrument instrument,
            ComplexCoercedStrikeCalculator complexCoercedStrikeCalculator) {
        if (rootFullQuote == null)
            return Double.NaN;
        double parentMark = rootFullQuote.getMark(oms);
        // Intrinsic comes from fullQuote's own instrument, while the type check and days below use
        // the separately passed instrument, so both arguments need to describe the same option for
        // the figures to agree.
        double intrinsic = getIntrinsic(fullQuote.getInstrument(), parentMark, complexCoercedStrikeCalculator);
        double extrinsic = getExtrinsic(fullQuote.getMark(oms), intrinsic);
        // Puts and non-options give NaN; any other option type goes through the formula.
        if (instrument.isOption() && instrument.getOptionType() != OptionType.PUT) {
            double daysToExpiration = instrument.getDaysToExpirationMillis(fullQuote.getCurrentTime());
            if (daysToExpiration <= 0)
                return Double.NaN;
            return Math.max(0, (extrinsic + instrument.getOptionOTM(complexCoercedStrikeCalculator))
                    / parentMark
                    * 365.2422 / daysToExpiration);
        } else
            return Double.NaN;
    }

    /**
     * For a CALL returns the complement of StockModel.getProbability at the coerced strike; any
     * other type gets it unchanged, so p = 0.3 gives 0.7 for a call and 0.3 for a put.
     */
    public static double getProbabilityITM(StockParameters sp, @NotNull Instrument option,
            CoercedStrikeCalculator coercedStrikeCalculator) {
        double p = StockModel.getProbability(sp, option.getCoercedStrike(coercedStrikeCalculator));
        return option.getOptionType() == OptionType.CALL ? 1 - p : p;
    }

    /**
     * The mark is the return and the strike width minus the mark is the risk: strikes 100 and 105
     * with mark 1.5 give 1.5/3.5 ≈ 0.43. The absolute difference makes strike order irrelevant.
     */
    public static double getROR(OrderManagementSystem oms, double strike1, double strike2, FullQuoteAccessor quote) {

        double returns = quote.getMark(oms);
        double strike_diff = Math.abs(strike1 - strike2);
        double risk = strike_diff - quote.getMark(oms);
        double ror = returns / risk;
        // Any magnitude above 1000, including the infinity when the mark equals the strike width,
        // becomes positive infinity even for a negative ratio; NaN passes through because the
        // comparison is false.
        ror = Math.abs(ror) > 1000 ? Double.POSITIVE_INFINITY : ror;

        return ror;
    }

    /**
     * With the flag set it returns strike / mark − 1, otherwise mark / strike − 1, both floored at
     * 0. Strike 110 against mark 100 gives 0.10 with the flag set and 0 without.
     */
    private static double getPercentMoney(OrderManagementSystem oms, Instrument instrument, FullQuoteAccessor parent,
            boolean isInMoneyPut) {
        if (instrument == null || parent == null) {
            return Double.NaN;
        }
        return isInMoneyPut ? Math.max(0, instrument.getStrike() / parent.getMark(oms) - 1) :
                Math.max(0, parent.getMark(oms) / instrument.getStrike() - 1);
    }

    public static double getPercentOutOfTheMoney(OrderManagementSystem oms, Instrument instrument,
            FullQuoteAccessor parent) {
        if (instrument == null) {
            return Double.NaN;
        }
        // The flag is true for anything but a PUT, so a call is out of the money by how far its
        // strike sits above the mark, and a put by how far the mark sits above its strike.
        return getPercentMoney(oms, instrument, parent, instrument.getOptionType().getCallPut() != CallPut.PUT);
    }

    public static double getPercentInTheMoney(OrderManagementSystem oms, Instrument instrument,
            FullQuoteAccessor parent) {
        if (instrument == null) {
            return Double.NaN;
        }
        // The flag is true only for a PUT: a put is in the money by strike over mark, a call by
        // mark over strike.
        return getPercentMoney(oms, instrument, parent, instrument.getOptionType().getCallPut() == CallPut.PUT);
    }

    public static double getMarkPercentUnderlying(OrderManagementSystem oms, double mark, FullQuoteAccessor parent) {
        if(parent == null)
            return Double.NaN;
        // A plain ratio, not a percentage: mark 2.5 against a parent mark of 100 gives 0.025.
        return  mark / parent.getMark(oms) ;
    }
    
    public static double getUnderlyingQuantity(Instrument option, double quantity) {
        OptionType type = option.getOptionType();
        // Signed by settlementMultiplier and scaled by SPC: quantity 3 with SPC 100 and multiplier
        // 1 gives 300.
        return type.settlementMultiplier() * quantity * option.getSPC();
    }


    public static boolean isSubjectToReturnAnalysis(Instrument instrument) {
        // Only puts qualify; calls and any other type give false.
        return instrument.getOptionType() == OptionType.PUT;
    }
}
