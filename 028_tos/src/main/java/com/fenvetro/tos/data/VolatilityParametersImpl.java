/*
 * Holds a volatility strategy for equities, one for futures, a list of per-symbol overrides and a
 * smile-mark switch, and works out which VolatilityCalculationStrategy applies to a given
 * underlying symbol. resolveStrategy is the one lookup that every other resolve and get method
 * goes through. It checks the overrides by root symbol first, then falls back to the futures or
 * equity default, and gives LEGACY wherever a null would otherwise come out. The smile mark,
 * options model, mark calculator and rate and dividend calculators are all read from that resolved
 * strategy.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.mrp.VolatilityParameters;
import com.fenvetro.tos.enums.MarkPriceCalculationStrategy;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.markprice.MarkPriceCalculator;
import com.fenvetro.tos.math.optionseries.OptionSeriesParameterCalculator;
import com.fenvetro.tos.util.SymbolUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class VolatilityParametersImpl implements VolatilityParameters, Serializable {

    private static final long serialVersionUID = -7726674733211309009L;
    /**
     * Both defaults are LEGACY and there are no overrides, so resolveStrategy gives LEGACY for
     * every symbol with this instance.
     */
    public static final VolatilityParametersImpl DEFAULT_PARAMETERS =
            new VolatilityParametersImpl(
                    VolatilityCalculationStrategy.LEGACY,
                    VolatilityCalculationStrategy.LEGACY,
                    Collections.emptyList(),
                    false);

    private final VolatilityCalculationStrategy equityVolatilityStrategy;
    private final VolatilityCalculationStrategy futuresVolatilityStrategy;
    /**
     * Compared against the root symbol in list order, and the first match wins, so a later entry
     * for the same symbol has no effect; the list must be non-null because resolveStrategy
     * iterates it.
     */
    private final List<VolatilityOverride> overrides;
    /**
     * When true, resolveSmileMarkStrategy always returns LEGACY, whatever strategy the symbol
     * resolves to.
     */
    private final boolean useLegacyMarkForSmile;

    public VolatilityParametersImpl(VolatilityCalculationStrategy equityVolatilityStrategy,
        VolatilityCalculationStrategy futuresVolatilityStrategy,
        List<VolatilityOverride> overrides,
        boolean useLegacyMarkForSmile) {
        this.equityVolatilityStrategy = equityVolatilityStrategy;
        this.futuresVolatilityStrategy = futuresVolatilityStrategy;
        this.overrides = overrides;
        this.useLegacyMarkForSmile = useLegacyMarkForSmile;
    }

    public VolatilityCalculationStrategy getEquityVolatilityStrategy() {
        return equityVolatilityStrategy;
    }

    public VolatilityCalculationStrategy getFuturesVolatilityStrategy() {
        return futuresVolatilityStrategy;
    }

    public List<VolatilityOverride> getOverrides() {
        return overrides;
    }

    public boolean isUseLegacyMarkForSmile() {
        return useLegacyMarkForSmile;
    }

    /**
     * A null symbol short-circuits to LEGACY before any SymbolUtil call, so callers may pass null
     * safely here.
     */
    public VolatilityCalculationStrategy resolveStrategy(String underlyingSymbol) {
        if (underlyingSymbol == null) {
            return VolatilityCalculationStrategy.LEGACY;
        }
        // Futures symbols are reduced to their root, so one override entry applies to every
        // contract that shares that root; other symbols are matched as given.
        String rootSymbol = SymbolUtil.isFuturesSymbol(underlyingSymbol)
                ? SymbolUtil.getFuturesRootSymbol(underlyingSymbol)
                : underlyingSymbol;
        List<VolatilityOverride> overridesList = getOverrides();
        for (VolatilityOverride override : overridesList) {
            if (override.getSymbol().equals(rootSymbol)) {
                // A matching override with a null strategy gives LEGACY; it does not fall through
                // to the futures or equity default.
                return override.getStrategy() != null ? override.getStrategy() : VolatilityCalculationStrategy.LEGACY;
            }
        }
        // The futures test is run on the original symbol, not on the root, to choose between the
        // two class-wide defaults.
        VolatilityCalculationStrategy strategy = SymbolUtil.isFuturesSymbol(underlyingSymbol)
            ? getFuturesVolatilityStrategy() : getEquityVolatilityStrategy();
        return strategy != null ? strategy : VolatilityCalculationStrategy.LEGACY;
    }

    public MarkPriceCalculationStrategy resolveSmileMarkStrategy(String underlyingSymbol) {
        // ARBITRAGE_FREE needs both the switch to be off and the resolved strategy to report
        // isArbFree; while the switch is on, resolveStrategy is not even called.
        if (!isUseLegacyMarkForSmile() && resolveStrategy(underlyingSymbol).isArbFree()) {
            return MarkPriceCalculationStrategy.ARBITRAGE_FREE;
        }
        return MarkPriceCalculationStrategy.LEGACY;
    }

    /**
     * This and the three methods below resolve the strategy again on each call, so an override for
     * the symbol changes all of them together.
     */
    public OptionsModel resolveOptionsModel(String underlyingSymbol) {
        return resolveStrategy(underlyingSymbol).getOptionsModel();
    }

    public MarkPriceCalculator getMarkPriceCalculator(String underlyingSymbol) {
        return resolveStrategy(underlyingSymbol).getMarkPriceCalculator();
    }

    public OptionSeriesParameterCalculator getInterestRateCalculator(String underlyingSymbol) {
        return resolveStrategy(underlyingSymbol).getInterestRateCalculator();
    }

    public OptionSeriesParameterCalculator getDividendYieldCalculator(String underlyingSymbol) {
        return resolveStrategy(underlyingSymbol).getDividendYieldCalculator();
    }
}
