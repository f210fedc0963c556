/*
 * Enumerates volatility calculation strategies, each pairing a display name and a short code with
 * an options pricing model and one of two families. The family alone decides which mark-price
 * calculator and which interest-rate and dividend-yield calculators a strategy hands out, so
 * strategies of the same family share those singleton calculators. Lookups by display name or code
 * scan all constants in order and return null when nothing matches.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.markprice.ArbFreeMarkPriceCalculator;
import com.fenvetro.tos.math.markprice.LegacyMarkPriceCalculator;
import com.fenvetro.tos.math.markprice.MarkPriceCalculator;
import com.fenvetro.tos.math.optionseries.EuropeanOptionSeriesParameterCalculator;
import com.fenvetro.tos.math.optionseries.GlobalOptionSeriesParameterCalculator;
import com.fenvetro.tos.math.optionseries.OptionSeriesParameterCalculator;

public enum VolatilityCalculationStrategy {

    /**
     * LEGACY and INDIVIDUAL differ only in display name and code; both use the Bjerksund-Stensland
     * model and the legacy calculators.
     */
    LEGACY("LEGACY_TYPE", "L", OptionsModel.BJERKSUND_STENSLAND, Type.LEGACY_TYPE),
    INDIVIDUAL("INDIVIDUAL", "I", OptionsModel.BJERKSUND_STENSLAND, Type.LEGACY_TYPE),
    INDIVIDUAL_BLACK_SCHOLES("INDIVIDUAL BLACK SCHOLES", "IBS", OptionsModel.BLACK_SCHOLES, Type.LEGACY_TYPE),
    ARB_FREE("ARBITRAGE FREE", "AF", OptionsModel.BJERKSUND_STENSLAND, Type.ARB_FREE_TYPE),
    ARB_FREE_BLACK_SCHOLES("ARBITRAGE FREE BLACK SCHOLES", "AFBS", OptionsModel.BLACK_SCHOLES, Type.ARB_FREE_TYPE);

    /**
     * Display name matched by findByName and returned by toString; it differs from the constant
     * identifier that name() returns, so findByName("ARB_FREE") finds nothing while
     * findByName("ARBITRAGE FREE") returns ARB_FREE.
     */
    private final String name;

    private final String code;

    private final OptionsModel model;

    private final Type type;

    VolatilityCalculationStrategy(String name, String code, OptionsModel model, Type type) {
        this.name = name;
        this.code = code;
        this.model = model;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public OptionsModel getOptionsModel() {
        return model;
    }

    /**
     * True only for ARB_FREE and ARB_FREE_BLACK_SCHOLES.
     */
    public boolean isArbFree() {
        return type == Type.ARB_FREE_TYPE;
    }

    /**
     * Delegates to the family, so ARB_FREE_BLACK_SCHOLES gets the same calculator instance as
     * ARB_FREE, whatever its pricing model.
     */
    public MarkPriceCalculator getMarkPriceCalculator() {
        return type.getMarkPriceCalculator();
    }

    public OptionSeriesParameterCalculator getInterestRateCalculator() {
        return type.getInterestRateCalculator();
    }

    public OptionSeriesParameterCalculator getDividendYieldCalculator() {
        return type.getDividendYieldCalculator();
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Exact, case-sensitive comparison; a null or unknown name returns null, since equals(null) is
     * false for every constant.
     */
    public static VolatilityCalculationStrategy findByName(String name) {
        for (VolatilityCalculationStrategy strategy : values()) {
            if (strategy.name.equals(name)) {
                return strategy;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match, for example "AF" gives ARB_FREE and "af" gives null.
     */
    public static VolatilityCalculationStrategy findByCode(String code) {
        for (VolatilityCalculationStrategy strategy : values()) {
            if (strategy.code.equals(code)) {
                return strategy;
            }
        }
        return null;
    }

    /**
     * Package-private family of strategies; each constant overrides all three abstract getters, so
     * adding a family means supplying all three calculators.
     */
    enum Type {
        LEGACY_TYPE {
            @Override
            public MarkPriceCalculator getMarkPriceCalculator() {
                return LegacyMarkPriceCalculator.getInstance();
            }

            @Override
            public OptionSeriesParameterCalculator getInterestRateCalculator() {
                // The legacy family uses the same global calculator for both interest rate and
                // dividend yield.
                return GlobalOptionSeriesParameterCalculator.getInstance();
            }

            @Override
            public OptionSeriesParameterCalculator getDividendYieldCalculator() {
                return GlobalOptionSeriesParameterCalculator.getInstance();
            }
        },
        ARB_FREE_TYPE {
            @Override
            public MarkPriceCalculator getMarkPriceCalculator() {
                return ArbFreeMarkPriceCalculator.getInstance();
            }

            @Override
            public OptionSeriesParameterCalculator getInterestRateCalculator() {
                // The arbitrage-free family uses the European calculator for both interest rate
                // and dividend yield.
                return EuropeanOptionSeriesParameterCalculator.getInstance();
            }

            @Override
            public OptionSeriesParameterCalculator getDividendYieldCalculator() {
                return EuropeanOptionSeriesParameterCalculator.getInstance();
            }
        };

        public abstract MarkPriceCalculator getMarkPriceCalculator();

        public abstract OptionSeriesParameterCalculator getInterestRateCalculator();

        public abstract OptionSeriesParameterCalculator getDividendYieldCalculator();
    }
}
