/*
 * Chooses the price step for futures spread orders. The composite overload reads the underlying
 * symbol from the first leg's parent instrument and tries equity, then RT (with silver inside it),
 * then FX rules, falling back to the smallest leg increment; it returns null for non-futures
 * spreads. The symbol overload applies the same family rules to the root of the first component
 * but has no leg data, so it returns null where the composite overload would fall back.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.Instrument;
import com.dxfeed.glossary.PriceIncrements;

import java.util.HashMap;
import java.util.Map;

public class FuturesSpreadSteps {
    private static final PriceIncrements EQ_INCREMENT = PriceIncrements.valueOf(0.05);
    private static final PriceIncrements SILVER_INCREMENT = PriceIncrements.valueOf(0.001);
    private static final PriceIncrements RT_INCREMENT = PriceIncrements.valueOf(0.0078125);

    private static final PriceIncrements FX_00005 = PriceIncrements.valueOf(0.00005);
    private static final PriceIncrements FX_0001 = PriceIncrements.valueOf(0.0001);

    /**
     * Per-root steps for FX futures, keyed by root symbol and filled once in the static block. An
     * FX root that is absent here gets null from get.
     */
    private static final Map<String, PriceIncrements> FX_MAP = new HashMap<>();

    static {
        FX_MAP.put("/6A", FX_00005);
        FX_MAP.put("/6B", FX_0001);
        FX_MAP.put("/6C", FX_00005);
        FX_MAP.put("/M6A", FX_0001);
        FX_MAP.put("/M6B", FX_0001);
        FX_MAP.put("/M6E", FX_0001);
        FX_MAP.put("/J7", PriceIncrements.valueOf(0.000001));
        FX_MAP.put("/6E", FX_00005);
        FX_MAP.put("/6J", PriceIncrements.valueOf(0.0000005));
        FX_MAP.put("/6M", PriceIncrements.valueOf(0.000025));
        FX_MAP.put("/E7", FX_0001);
        FX_MAP.put("/6N", FX_00005);
        FX_MAP.put("/6S", FX_00005);
        FX_MAP.put("/DX", PriceIncrements.valueOf(0.005));
    }

    private FuturesSpreadSteps() {

    }

    /**
     * Gets increment for futures spreads.
     *
     * @param composite Composite object.
     * @return Increments for the composite.
     */
    public static PriceIncrements getSpreadIncrements(Composite<? extends CompositeLeg> composite) {
        if (composite.getSpread().isFutures())
        {
            // Only the first leg decides the family, so get(0) needs at least one leg; later legs
            // are not consulted here.
            String underlyingSymbol = composite.getLegs().get(0).getInstrument().getParentInstrument().getUnderlyingSymbol();
            if (FuturesTypes.isEquitiesFutures(underlyingSymbol))
                return EQ_INCREMENT;
            if (FuturesTypes.isRTFutures(underlyingSymbol)) {
                if (FuturesTypes.isSilverFutures(underlyingSymbol)) {
                    return SILVER_INCREMENT;
                } else {
                    // Takes the finer of the smallest leg step and the fixed RT step. For example,
                    // a leg minimum of 0.001 is returned as is, while 0.01 gives way to
                    // RT_INCREMENT.
                    PriceIncrements increment = getCompositeIncrement(composite);
                    if (increment.getPriceIncrement() <= RT_INCREMENT.getPriceIncrement()) {
                        return increment;
                    }
                    return RT_INCREMENT;
                }
            }
            // An FX root missing from FX_MAP is not an error here; it drops through to the
            // leg-based fallback below.
            if (FuturesTypes.isFXFutures(underlyingSymbol)) {
                PriceIncrements result;
                if ((result = FX_MAP.get(underlyingSymbol)) != null)
                    return result;
            }
            return getCompositeIncrement(composite);
        }
        return null;
    }

    /**
     * Returns null when the text fails to parse, has fewer than two components, or has a root in
     * no known family. Non-silver RT roots always get RT_INCREMENT, since there are no leg steps
     * to compare against.
     */
    public static PriceIncrements getSpreadIncrements(String symbol) {
        CompositeSymbol cs;
        try {
            cs = CompositeSymbol.parseSymbol(symbol);
        } catch (Exception ignored) {
            return null;
        }
        if (cs.getComponentCount() <= 1)
            return null;
        symbol = SymbolUtil.getFuturesRootSymbol(cs.getSymbol(0));
        if (FuturesTypes.isEquitiesFutures(symbol)) {
            return EQ_INCREMENT;
        } else if (FuturesTypes.isRTFutures(symbol)) {
            if (FuturesTypes.isSilverFutures(symbol)) {
                return SILVER_INCREMENT;
            } else {
                return RT_INCREMENT;
            }
        } else if (FuturesTypes.isFXFutures(symbol)) {
            return FX_MAP.get(symbol);
        }
        return null;
    }

    /**
     * Returns the smallest PriceIncrement for spreads legs.
     *
     * @param composite Composite object.
     * @return The smallest PriceIncrement for spreads legs.
     */
    private static PriceIncrements getCompositeIncrement(Composite<? extends CompositeLeg> composite) {
        // Starting at positive infinity makes the first leg's step the initial minimum. For
        // example, legs stepping 0.01 and 0.005 yield 0.005.
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < composite.getLegs().size(); i++) {
            Instrument instrument = composite.getLegs().get(i).getInstrument();
            min = Math.min(min, instrument.getPriceIncrements().getPriceIncrement());
        }
        return PriceIncrements.valueOf(min);
    }
}
