/*
 * Chooses the DoubleFormat used to display quote and mark prices. Quote formats, and mark formats
 * for anything other than a non-future option, go through the general getFormat. That method picks
 * one of three formats: a penny-stock format, a format at the minimum value increment when that is
 * finer than the instrument's price increment, or the instrument's own format. With no instrument
 * it builds the format from the raw price increment. Marks for non-future options may instead be
 * shown at the mark's own precision, when the underlying resolves to an arbitrage-free volatility
 * strategy and the mark needs rounding.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.mrp.VolatilityParameters;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.math.AdvancedTheoPriceProvider;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.qdext.DoubleFormatStyle;
import com.fenvetro.tos.ui.user.centrals.StaticAccess;
import com.fenvetro.tos.util.PennyUnderlyings;

public class FullQuoteFormatProvider {
    /**
     * Upper bound on the increment of bid/ask/last formats for penny-stock symbols. The format
     * uses the smaller of this and the minimum value increment, so 0.01 and 0.005 give 0.005.
     */
    private static final double PENNY_STOCK_MIN_INCREMENT = 0.01;
    /**
     * Passed as additionalDecimalPrecision for every mark format, while plain quote formats pass
     * 0.
     */
    private static final int MARK_ADDITIONAL_DECIMAL_PRECISION = 1;

    private FullQuoteFormatProvider() { }

    public static DoubleFormat getQuoteFormat(Instrument instrument, double priceIncrements, double minValueIncrement, boolean isFutureOption) {
        return getFormat(DoubleFormatGroup.QUOTE, instrument, priceIncrements, minValueIncrement, isFutureOption);
    }

    public static DoubleFormat getMarkFormat(OrderManagementSystem oms, Instrument instrument, double markPrice) {
        double priceIncrement = instrument.getPriceIncrements().getPriceIncrement();
        // The minimum value increment is looked up through MinIncrementCache from the mark's own
        // precision. This overload always passes isFutureOption as false.
        double minValueIncrement = MinIncrementCache.getMinValueIncrement(instrument, TosMath.getPrecision(markPrice));
        return getMarkFormat(oms, instrument, markPrice, priceIncrement, minValueIncrement, false);
    }

    public static DoubleFormat getMarkFormat(OrderManagementSystem oms, Instrument instrument, double markPrice, double priceIncrements,
                                             double minValueIncrement, boolean isFutureOption) {
        // A null instrument, or anything that isn't a non-future option, skips the volatility
        // lookup and uses the common mark format.
        if (instrument == null || !instrument.isNonFutureOption()) {
            return getCommonMarkFormat(instrument, priceIncrements, minValueIncrement, isFutureOption);
        }
        return getMarkFormatForEquityOption(oms, instrument, markPrice, priceIncrements, minValueIncrement, isFutureOption);
    }

    public static DoubleFormat getFormat(DoubleFormatGroup doubleFormatGroup, Instrument instrument, double priceIncrement, double minValueIncrement, boolean isFutureOption) {
        return getFormat(doubleFormatGroup, instrument, priceIncrement, minValueIncrement, 0, isFutureOption, false);
    }

    public static DoubleFormat getFormat(DoubleFormatGroup doubleFormatGroup, Instrument instrument, double priceIncrement,
                                         double minValueIncrement, int additionalDecimalPrecision, boolean isFutureOption, boolean isBidAskLastFormatter) {
        // Penny-stock symbols are checked first, so the QUOTE-group increment comparison below
        // never applies to them.
        if (instrument != null) {
            String symbol = instrument.getSymbol();
            if (PennyUnderlyings.isPennyStockSymbol(symbol)) {
                // Only the bid/ask/last formatter gets the increment-based format; other
                // penny-stock formats use the instrument's own, with the requested extra
                // precision.
                return isBidAskLastFormatter ?
                        doubleFormatGroup.getFormat(Math.min(PENNY_STOCK_MIN_INCREMENT, minValueIncrement), DoubleFormatStyle.DEFAULT) :
                        Instrument.getFormat(doubleFormatGroup, instrument, additionalDecimalPrecision);
            }
            if (doubleFormatGroup == DoubleFormatGroup.QUOTE) {
                // For QUOTE formats, a minimum value increment finer than the price increment
                // wins. For example, a price increment of 0.05 and a minimum of 0.01 give a format
                // for 0.01. additionalDecimalPrecision is not applied on this path.
                if (TosMath.compare(instrument.getPriceIncrements().getPriceIncrement(), minValueIncrement) > 0) {
                    return doubleFormatGroup.getFormat(minValueIncrement, DoubleFormatStyle.DEFAULT);
                }
            }
            return Instrument.getFormat(doubleFormatGroup, instrument, additionalDecimalPrecision);
        } else {
            // With no instrument, the raw price increment drives the format, and future options
            // get the X64_SUPPORTED style.
            DoubleFormatStyle doubleFormatStyle = isFutureOption ? DoubleFormatStyle.X64_SUPPORTED : DoubleFormatStyle.DEFAULT;

            return Instrument.getFormat(doubleFormatGroup, priceIncrement, isFutureOption, doubleFormatStyle, additionalDecimalPrecision);
        }
    }

    private static DoubleFormat getMarkFormatForEquityOption(OrderManagementSystem oms, Instrument instrument, double markPrice,
                                                             double priceIncrements, double minValueIncrement, boolean isFutureOption) {
        // The TOS-managed or the NG OMS parameter set is chosen by oms, the same way
        // FullQuoteVolatilityCalculator chooses.
        VolatilityParameters volatilityParameters = OrderManagementSystem.managedByTos(oms) ? StaticAccess.getVolatilityParameters() :
                StaticAccess.getNgOmsVolatilityParameters();
        VolatilityCalculationStrategy volatilityCalculationStrategy = getVolatilityCalculationStrategy(volatilityParameters, instrument);
        // The mark's own precision is used only when both conditions hold; everything else,
        // including LEGACY, falls back to the common mark format.
        if (volatilityCalculationStrategy.isArbFree() && AdvancedTheoPriceProvider.isEquityOptionPriceRoundingRequired(markPrice)) {
            return DoubleFormat.getQuoteFormat(TosMath.getPrecision(markPrice));
        } else {
            return getCommonMarkFormat(instrument, priceIncrements, minValueIncrement, isFutureOption);
        }
    }

    private static VolatilityCalculationStrategy getVolatilityCalculationStrategy(VolatilityParameters volatilityParameters, Instrument instrument) {
        // Null parameters or a null instrument resolve to LEGACY, which is never treated as
        // arbitrage-free here.
        return volatilityParameters != null && instrument != null ?
                volatilityParameters.resolveStrategy(instrument.getUnderlyingSymbol()) :
                VolatilityCalculationStrategy.LEGACY;
    }

    private static DoubleFormat getCommonMarkFormat(Instrument instrument, double priceIncrements, double minValueIncrement, boolean isFutureOption) {
        return getFormat(DoubleFormatGroup.QUOTE, instrument, priceIncrements, minValueIncrement, MARK_ADDITIONAL_DECIMAL_PRECISION, isFutureOption, false);
    }
}
