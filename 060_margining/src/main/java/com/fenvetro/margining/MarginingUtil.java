package com.fenvetro.margining;

import com.fenvetro.margining.impl.StrategyAtom;
import com.fenvetro.margining.kit.MarginingAtomBase;
import com.fenvetro.tos.data.mrp.VolatilityParameters;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;

/**
 * Helpers shared by the margining results and their users.
 */
public final class MarginingUtil {
    /**
     * Buying power counted for one illegal share. A buying power that holds illegal shares is
     * the free part plus the illegal share count times this amount, so any such value is far
     * outside the range of real money amounts.
     */
    public static final double ILLEGAL_SHARES = 1e12;

    private MarginingUtil() {
    }

    /**
     * @return true if the value carries illegal shares: it is NaN, infinite, or at least half of
     * {@link #ILLEGAL_SHARES} in magnitude.
     */
    public static boolean hasIllegalShares(double value) {
        return !(Math.abs(value) < ILLEGAL_SHARES / 2);
    }

    /**
     * @return positive infinity for a value with illegal shares, the value itself otherwise.
     */
    public static double convertIllegalSharesToInfinity(double value) {
        return hasIllegalShares(value) ? Double.POSITIVE_INFINITY : value;
    }

    /**
     * Orders two buying power effects; the smaller one is the worse one. NaN is worse than any
     * number.
     */
    public static int compareBPEffects(double bp1, double bp2) {
        if (Double.isNaN(bp1) || Double.isNaN(bp2))
            return Double.isNaN(bp1) ? (Double.isNaN(bp2) ? 0 : -1) : 1;
        return Double.compare(bp1, bp2);
    }

    /**
     * @return symbol of the instrument, or null for no instrument.
     */
    public static String getSymbol(MarginableInstrument instrument) {
        return instrument == null ? null : instrument.getSymbol();
    }

    /**
     * @return true if some component with a non-zero quantity is an option on a future.
     */
    public static boolean isFutureOption(MarginableComposite composite, MarginablePosition position) {
        for (int i = 0; i < composite.getComponentCount(); i++) {
            if (position.getCoercedComponentQuantity(i) == 0)
                continue;
            MarginableInstrument mi = composite.getMarginableInstrument(i);
            if (mi.getMarginableInstrumentType().isOption()) {
                MarginableInstrument underlying = mi.getUnderlyingInstrument();
                if (underlying != null && underlying.getMarginableInstrumentType() == MarginableInstrumentType.FUTURE)
                    return true;
            }
        }
        return false;
    }

    /**
     * Market value of the position at the given prices: the sum of quantity times price times
     * multiplier per share for every component.
     *
     * @param longs include components held long
     * @param shorts include components held short
     */
    public static double getPositionCost(MarginablePosition position, MarginablePricing pricing, boolean longs, boolean shorts) {
        double cost = 0;
        for (int i = 0; i < position.getComponentCount(); i++) {
            double qty = position.getCoercedComponentQuantity(i);
            if (qty > 0 && longs || qty < 0 && shorts)
                cost += qty * pricing.getComponentPrice(i) * getValueFactor(position.getMarginableInstrument(i));
        }
        return cost;
    }

    /**
     * @return money per one coerced share per point of price: multiplier over contract size.
     */
    public static double getValueFactor(MarginableInstrument instrument) {
        double contractSize = instrument.getContractSize();
        return contractSize == 0 ? 0 : instrument.getMultiplier() / contractSize;
    }

    /**
     * Creates the atom that carries the cash an order pays or receives when filled.
     *
     * @param mapping indexes the order's components for prices taken at market
     * @param atMarket price the order at current component prices instead of its limit
     */
    public static MarginingAtomBase createOrderCostAtom(MarginableOrder order, MarginableMapping mapping,
        CoercedStrikeCalculator coercedStrikeCalculator, boolean atMarket)
    {
        return StrategyAtom.orderCost(order, mapping, coercedStrikeCalculator, atMarket);
    }

    /**
     * @return volatility data of the option's series: the series of its expiration, deliverable
     * value, shares per contract and extra deliverables; null if the container has none.
     */
    public static OptionSeriesVolatility getOptionSeriesVolatility(VolatilityContainer container, MarginableInstrument instrument) {
        if (container == null || instrument == null)
            return null;
        return container.get(instrument.getExpirationDayId(), instrument.getDV(), instrument.getSPC(), instrument.getAdditionalUnderlyings());
    }

    /**
     * @return volatility data of the option's series from the context's container of its
     * underlying.
     */
    public static OptionSeriesVolatility getOptionSeriesVolatility(MarginingContext context, MarginableInstrument instrument) {
        if (context == null || instrument == null)
            return null;
        return getOptionSeriesVolatility(context.getVolatilityContainer(instrument.getUnderlyingSymbol()), instrument);
    }

    /**
     * @return the volatility strategy the context sets for the instrument's underlying, LEGACY if
     * it sets none.
     */
    public static VolatilityCalculationStrategy getVolatilityCalculationStrategy(MarginingContext context, MarginableInstrument instrument) {
        VolatilityParameters parameters = context == null ? null : context.getVolatilityParameters();
        VolatilityCalculationStrategy strategy = parameters == null || instrument == null ? null :
            parameters.resolveStrategy(instrument.getUnderlyingSymbol());
        return strategy != null ? strategy : VolatilityCalculationStrategy.LEGACY;
    }

    /**
     * @return the pricing model the context sets for the instrument's underlying, else the model of
     * its volatility strategy.
     */
    public static OptionsModel getOptionsModel(MarginingContext context, MarginableInstrument instrument) {
        VolatilityParameters parameters = context == null ? null : context.getVolatilityParameters();
        OptionsModel model = parameters == null || instrument == null ? null :
            parameters.resolveOptionsModel(instrument.getUnderlyingSymbol());
        return model != null ? model : getVolatilityCalculationStrategy(context, instrument).getOptionsModel();
    }
}
