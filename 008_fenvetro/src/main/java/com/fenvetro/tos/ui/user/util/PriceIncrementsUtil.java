package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.ForexFeed;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.util.PriceSteps;
import com.fenvetro.tos.util.SymbolUtil;
import com.dxfeed.glossary.PriceIncrements;

import java.math.RoundingMode;

/**
 * Price increments helper util
 */
public class PriceIncrementsUtil {
    //region OVERRIDE

    /**
     * Checks if instrument supports price increments override feature
     *
     * @param instrument instrument to check
     * @return true if supported and false otherwise
     */
    public static boolean isOverrideSupported(Instrument instrument) {
        if (instrument == null) {
            return false;
        }
        // Forex instruments qualify only when fractional pips are supported. Every other type
        // falls through to the type check, which accepts only FOREX, so the result for them is
        // always false.
        if (instrument.getType() == InstrumentType.FOREX) {
            return isFractionalPipsSupported(instrument);
        }
        return isOverrideSupported(instrument.getType());
    }

    private static boolean isOverrideSupported(InstrumentType type) {
        return type == InstrumentType.FOREX;
    }

    private static final int DEFAULT_FACTOR = 1;

    /**
     * Returns the user's forex price increment multiplier, or 1 when the override is not
     * supported. A factor of 1 means no override.
     */
    private static int getFactor(ContextDescriptor cd, Instrument instrument) {
        if (!isOverrideSupported(instrument)) {
            return DEFAULT_FACTOR;
        }
        if (instrument.getType() == InstrumentType.FOREX) {
            AbstractProperty.Int property = TradingUserProperty.FOREX_PRICE_INCREMENT;
            return UserProperties.get(cd, property);
        }
        return DEFAULT_FACTOR;
    }

    // Overridden increments are cached per context; EMPTY marks "no override"
    private static PriceIncrements getOverridden(ContextDescriptor cd, Instrument instrument) {
        // Only the type is checked here. getFactor applies the full check, so a forex instrument
        // without fractional pips gets factor 1 and resolves to EMPTY.
        if (instrument == null || !isOverrideSupported(instrument.getType())) {
            return null;
        }
        PriceIncrementsCache cache = PriceIncrementsCache.lookup(cd);
        PriceIncrements pi = null;
        if (cache != null)
            pi = cache.getOverriden(instrument);
        // On a cache miss the value is computed. EMPTY is stored for "no override" so that null
        // can keep meaning "not cached", and the negative result is not recomputed each time.
        if (pi == null) {
            int factor = getFactor(cd, instrument);
            pi = factor != DEFAULT_FACTOR ?
                    getOverridden(instrument, factor) : PriceIncrements.EMPTY;
        }
        if (cache != null)
            cache.setOverriden(instrument, pi);
        // EMPTY is turned into null so callers fall back to the instrument's own increments with a
        // single null check.
        return pi != PriceIncrements.EMPTY ? pi : null;
    }

    private static PriceIncrements getOverridden(Instrument instrument, int factor) {
        PriceIncrements pi = instrument.getPriceIncrements();
        // The base increment is scaled by the factor: an increment of 0.00001 with factor 10 gives
        // 0.0001.
        return PriceIncrements.valueOf(pi.getPriceIncrement() * factor);
    }

    /**
     * Returns the overridden price increments if any, otherwise the instrument's own ones
     *
     * @param cd         context to read user settings from
     * @param instrument instrument to get price increments
     * @return current price increments
     */
    public static PriceIncrements getMinimumPriceIncrements(ContextDescriptor cd, Instrument instrument) {
        PriceIncrements pi = getOverridden(cd, instrument);
        return pi != null ? pi : instrument.getPriceIncrements();
    }

    /**
     * Returns the overridden price increments if any, otherwise the order's own ones
     *
     * @param cd    context to read user settings from
     * @param order order to get price increments
     * @return current price increments
     */
    public static PriceIncrements getMinimumPriceIncrements(ContextDescriptor cd, OrderData order) {
        PriceIncrements pi = getOverridden(cd, order.getUnderlyingInstrument());
        return pi != null ? pi : order.getPriceIncrements();
    }

    /**
     * Rounds price using the overridden price increments if any, otherwise the order's price steps
     *
     * @param cd    context to read user settings from
     * @param order order to get price increments for rounding
     * @param price price to round
     * @return rounded price
     */
    public static double roundPrice(ContextDescriptor cd, OrderData order, double price) {
        PriceIncrements pi = getOverridden(cd, order.getUnderlyingInstrument());
        if (pi == null) {
            pi = PriceSteps.getPriceIncrements(order);
        }
        // A positive quantity rounds half up. A zero or negative quantity rounds half down.
        return pi.roundPrice(price, order.getQuantity() > 0 ? RoundingMode.HALF_UP : RoundingMode.HALF_DOWN);
    }

    /**
     * Round price according to its instrument price increment, if it is fractional, or not fractional
     *
     * @param price      price to round
     * @param instrument {@link Instrument} from which PriceIncrements would be taken
     * @return rounded price
     */
    public static double roundPrice(double price, Instrument instrument) {
        // Non-fractional increments are not snapped to the increment grid. The price goes through
        // TosMath.round with 4 digits instead.
        if (instrument.hasFractionalIncrement()) {
            return instrument.getPriceIncrements().roundPrice(price);
        } else {
            return TosMath.round(price, 4);
        }
    }

    /**
     * @param cd         context to read user settings from
     * @param priceModel field to adjust price extent
     * @param instrument instrument
     */
    public static void adjustPriceExtent(ContextDescriptor cd, PriceUpDownModel priceModel, Instrument instrument) {
        int factor = getFactor(cd, instrument);
        // Factor 1 means no override, so the model keeps its current extent.
        if (factor == DEFAULT_FACTOR) {
            return;
        }
        final PriceLink.OffsetMode offsetMode = priceModel.getOffsetMode();
        // ABSOLUTE mode gets the scaled increment as its extent, passing the mode back because
        // setExtent without a mode clears it. TICK mode gets the factor as a tick count. Any other
        // mode is left unchanged.
        if (offsetMode == PriceLink.OffsetMode.ABSOLUTE) {
            PriceIncrements pi = getOverridden(instrument, factor);
            priceModel.setExtent(pi, priceModel.getOffsetMode());
        } else if (offsetMode == PriceLink.OffsetMode.TICK) {
            priceModel.setExtent(factor);
        }
    }

    /**
     * @param cd         context to read user settings from
     * @param priceModel field to adjust price extent
     * @param order      order for extent adjusting
     */
    public static void adjustPriceExtent(ContextDescriptor cd, PriceUpDownModel priceModel, OrderData order) {
        adjustPriceExtent(cd, priceModel, order.getUnderlyingInstrument());
    }

    //endregion

    /**
     * Fractional pips are supported for forex NBBO symbols, or when the symbol's default tick size
     * equals both its NBBO tick size and the instrument's current price increment.
     *
     * @param instrument instrument to check
     * @return true if fractional pips supported and false otherwise
     */
    public static boolean isFractionalPipsSupported(Instrument instrument) {
        if (instrument == null) {
            return false;
        }
        String symbol = instrument.getSymbol();
        if (!SymbolUtil.isForexSymbol(symbol)) {
            return false;
        }
        if (SymbolUtil.isForexNbboSymbol(symbol)) {
            return true;
        }
        // The symbol's default tick size must equal both the tick size of its NBBO form and the
        // instrument's current increment.
        String nbboSymbol = ForexFeed.NBBO.updateSymbol(symbol);
        double defPi = SymbolUtil.getTickSize(symbol);
        double nbboPi = SymbolUtil.getTickSize(nbboSymbol);
        double curPi = instrument.getPriceIncrements().getPriceIncrement();
        return TosMath.equals(defPi, nbboPi) && TosMath.equals(defPi, curPi);
    }

    /**
     * Static helpers only; this class has no instances.
     */
    private PriceIncrementsUtil() {
    }
}
