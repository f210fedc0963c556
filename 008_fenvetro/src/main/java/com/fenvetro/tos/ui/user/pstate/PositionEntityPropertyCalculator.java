/*
 * Holds accessors that read one P/L figure from ForexPositionData through a common three-argument
 * signature, so ForexPositionEntity can sum any of these figures with the same loop.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.data.forex.ForexPositionData;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

class PositionEntityPropertyCalculator {

    /**
     * FX_FPL, FX_PL_OPEN and FX_PL_YEAR are method references, so those methods take all three
     * arguments. The lambdas ignore what they don't need: FX_UPL and FX_ROLL_PL use only the
     * converter, while FX_IN_CONV_PL and FX_SETTLED_PL use neither the converter nor the pricing.
     */
    public static final DoublePropertyAccessor<ForexPositionData> FX_FPL = ForexPositionData::getFloatingPL;
    public static final DoublePropertyAccessor<ForexPositionData> FX_PL_OPEN = ForexPositionData::getPLOpen;
    public static final DoublePropertyAccessor<ForexPositionData> FX_UPL = (pos, converter, pricing) -> pos.getUnrealizedPL(converter);
    public static final DoublePropertyAccessor<ForexPositionData> FX_IN_CONV_PL = (pos, converter, pricing) -> pos.getInConversionPL();
    public static final DoublePropertyAccessor<ForexPositionData> FX_SETTLED_PL = (pos, converter, pricing) -> pos.getSettledPL();
    public static final DoublePropertyAccessor<ForexPositionData> FX_ROLL_PL = (pos, converter, pricing) -> pos.getRolloverPL(converter);
    public static final DoublePropertyAccessor<ForexPositionData> FX_PL_YEAR = ForexPositionData::getPLYear;

    /**
     * The data, converter and pricing are passed on every call; no accessor keeps state.
     */
    public interface DoublePropertyAccessor<P> {
        double getValue(P data, CurrencyConverter converter, InstrumentPricing pricing);
    }
}
