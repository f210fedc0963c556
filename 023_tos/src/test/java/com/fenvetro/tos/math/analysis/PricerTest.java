package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.util.Timing;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PricerTest {

    /** 2000-02-12 as a day id; any day but today gives whole days to expiration. */
    private static final int CALCULATION_DAY = 11000;
    private static final int DAYS_TO_EXPIRATION = 73;
    private static final Instrument OPTION = Instrument.createOptionInstrument(".XYZ000425C100", 2, "XYZ", 100, 100,
        100, OptionType.CALL, null, null, CALCULATION_DAY + DAYS_TO_EXPIRATION - 1,
        CALCULATION_DAY + DAYS_TO_EXPIRATION, null);

    /**
     * A call with strike 100 on a stock at 100, volatility 30%, interest 5%, no yield, 73 days
     * (T = 73 / 365.2422 years). Expected values by the Black-Scholes formula with the exact normal
     * distribution: d1 = (ln(S/K) + (r + v^2/2) T) / (v sqrt T) = 0.1415707, d2 = d1 - v sqrt T =
     * 0.0074511; price S N(d1) - K e^-rT N(d2); delta N(d1); gamma n(d1) / (S v sqrt T); vega
     * S n(d1) sqrt T / 100 (per volatility point); rho K T e^-rT N(d2) / 100 (per rate point);
     * theta the price at 72 days less the price at 73 days.
     */
    @Test
    void callIsPricedWithItsGreeksByTheFormula() {
        Settings settings = new Settings(100, 0.30, null);

        PriceVolatilityAndGreeks result = Pricer.priceInstrument(argument(settings), OPTION, settings, null);

        GreekSet greeks = result.getGreekSet();
        assertEquals(5.831927, result.getPrice(), 1e-5);
        assertEquals(0.30, result.getVolatility(), 1e-12);
        assertEquals(0.556290, greeks.getDelta(), 1e-5);
        assertEquals(0.029449, greeks.getGamma(), 1e-5);
        assertEquals(0.176575, greeks.getVega(), 1e-5);
        assertEquals(0.099528, greeks.getRho(), 1e-5);
        assertEquals(-0.043227, greeks.getTheta(), 1e-5);
    }

    /**
     * Analyze prices an option position from a snapshot of its parameter chain: the top level
     * prices the underlying, the option's own level the option, at the same price as the live
     * chain gives.
     */
    @Test
    void callIsPricedFromASnapshotOfItsParameterChain() {
        Settings settings = new Settings(100, 0.30, new Settings(100, 0.30, null));

        PriceVolatilityAndGreeks result = Pricer.priceInstrument(argument(settings), OPTION,
            new AnalysisParametersSnapshot(settings, OPTION), null);

        assertEquals(5.831927, result.getPrice(), 1e-5);
    }

    /** Analyze's pricing of the option's underlying with the settings, at 10:00 of the calculation day. */
    private static AnalysisArgument argument(AnalysisParameters settings) {
        AnalysisArgument argument = new AnalysisArgument(false, OPTION.getUnderlyingInstrument(), settings,
            OptionsModel.BLACK_SCHOLES, true, 0.05, false);
        argument.setTime(Timing.CST.getById(CALCULATION_DAY).day_start + 10 * 3600_000L);
        return argument;
    }

    /**
     * The analysis settings a user enters: the underlying's price and the volatility, no
     * adjustments, yield or arbitrage-free rates; a level below another names its parent.
     */
    private static final class Settings implements AnalysisParameters {
        private final double price;
        private final double volatility;
        private final Settings parent;

        Settings(double price, double volatility, Settings parent) {
            this.price = price;
            this.volatility = volatility;
            this.parent = parent;
        }

        @Override public AnalysisParameters getParent() { return parent; }
        @Override public AnalysisParameters getRootParameters() { return parent == null ? this : parent; }
        @Override public double getBeta() { return 1; }
        @Override public double getYield() { return 0; }
        @Override public double getImpliedYield(Instrument instrument) { return 0; }
        @Override public double getTheoYield(Instrument instrument) { return 0; }
        @Override public double getPrice() { return price; }
        @Override public double getBidPrice() { return price; }
        @Override public double getAskPrice() { return price; }
        @Override public boolean isPriceFixed() { return false; }
        @Override public double getVolAdjustment() { return 0; }
        @Override public boolean isVolAdjusted() { return false; }
        @Override public boolean isVolAdjustmentFixed() { return false; }
        @Override public double getVolDefault() { return volatility; }
        @Override public double getExercisePrice() { return Double.NaN; }
        @Override public boolean isExercisePriceFixed() { return false; }
        @Override public double getTheoInterest(Instrument instrument) { return Double.NaN; }
        @Override public boolean isArbFree(Instrument instrument) { return false; }
        @Override public double getEprUpper(Instrument instrument) { return Double.NaN; }
        @Override public double getEprLower(Instrument instrument) { return Double.NaN; }
        @Override public double getVolatility(Instrument instrument) { return volatility; }
        @Override public double getInterestRate(Instrument instrument) { return 0.05; }
        @Override public OptionSeriesVolatility getOptionSeriesVolatility(Instrument instrument) { return null; }
        @Override public void setValue(Value param, double v) { throw new UnsupportedOperationException(); }
    }
}
