/*
 * Supplies pricing parameters for analysis as a chain of instances: a root built from a
 * FullQuoteAccessor and ParametersProvider, and children that each point to a parent. Each
 * instance keeps per-Value overrides in an array that starts as all NaN, and setValue stores one.
 * The price, volatility-adjustment and exercise-price getters return a local override when one is
 * set, otherwise ask the parent, and at the root fall back to quote data. Lookups that go through
 * the provider always use the root's provider. Several getters turn NaN into 0 so that callers
 * receive a number.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.api.UsedByTOSMGW;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.quotes.FullQuoteAccessor;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@UsedByTOSMGW
public class AnalysisParametersImpl implements AnalysisParameters {

    /**
     * A child has neither a quote accessor nor a provider of its own, so everything it does not
     * override resolves through its parent.
     */
    public static AnalysisParametersImpl forChildInstrument(AnalysisParametersImpl parent) {
        return new AnalysisParametersImpl(parent, null, null);
    }

    /**
     * A root needs both arguments, or the constructor throws NullPointerException.
     */
    public static AnalysisParametersImpl forRootInstrument(FullQuoteAccessor fqa, ParametersProvider provider) {
        return new AnalysisParametersImpl(null, fqa, provider);
    }

    /**
     * One slot per Value, where NaN means not set.
     */
    private final double[] values = new double[Value.values().length];
    private final ParametersProvider provider;
    private final AnalysisParametersImpl parent;
    private final FullQuoteAccessor fqa;

    private AnalysisParametersImpl(AnalysisParametersImpl parent, FullQuoteAccessor fqa, ParametersProvider provider) {
        if (parent == null && (fqa == null || provider == null)) {
            throw new NullPointerException("Parent or (fqa and provider) should be not null!");
        }
        this.parent = parent;
        this.fqa = fqa;
        this.provider = provider;
        Arrays.fill(values, Double.NaN);
    }

    @NotNull
    private ParametersProvider getProvider() {
        // The call recurses up to the root, whose provider the constructor has checked for
        // non-null.
        return parent == null ? provider : parent.getProvider();
    }

    public AnalysisParameters getParent() {
        return parent;
    }

    public AnalysisParameters getRootParameters() {
        return parent == null ? this : parent.getRootParameters();
    }

    @Override
    public double getBeta() {
        return parent != null
                ? parent.getBeta()
                : fqa.getBeta();
    }

    @Override
    public double getYield() {
        double yield;
        yield = parent != null
                ? parent.getYield()
                : fqa.getYield();
        // A missing (NaN) yield from the quotes becomes 0, so it acts as no yield.
        return Double.isNaN(yield) ? 0 : yield;
    }

    @Override
    public double getImpliedYield(Instrument underlying) {
        double yield = 0;
        // With no series volatility for the underlying, the yield stays 0.
        OptionSeriesVolatility osv = getProvider().getOptionSeriesVolatility(underlying);
        if (osv != null) {
            yield = osv.getImpliedYield();
        }
        return Double.isNaN(yield) ? 0 : yield;
    }

    @Override
    public double getTheoYield(Instrument underlying) {
        double yield = getProvider().getTheoYield(underlying);
        return Double.isNaN(yield) ? 0 : yield;
    }

    @Override
    public double getPrice() {
        // A fixed price wins over the parent and the quotes.
        if (isPriceFixed()) {
            return values[Value.PARAM_PRICE.getIndex()];
        }
        double price;
        price = parent != null
                ? parent.getPrice()
                : fqa.getMark(OrderManagementSystem.TOS);
        return Double.isNaN(price) ? 0 : price;
    }

    @Override
    public double getBidPrice() {
        // With a fixed price, bid, ask and mark all return the same value, so there is no spread.
        if (isPriceFixed()) {
            return values[Value.PARAM_PRICE.getIndex()];
        }
        double price;
        price = parent != null
                ? parent.getBidPrice()
                : fqa.getBid();
        return Double.isNaN(price) ? 0 : price;
    }

    @Override
    public double getAskPrice() {
        if (isPriceFixed()) {
            return values[Value.PARAM_PRICE.getIndex()];
        }
        double price;
        price = parent != null
                ? parent.getAskPrice()
                : fqa.getAsk();
        return Double.isNaN(price) ? 0 : price;
    }

    @Override
    public boolean isPriceFixed() {
        return !Double.isNaN(values[Value.PARAM_PRICE.getIndex()]);
    }

    @Override
    public double getVolAdjustment() {
        // A child with no adjustment of its own inherits its parent's value, for example 0.02; a
        // root with nothing set returns 0.
        return isVolAdjustmentFixed()
                ? values[Value.PARAM_VOL_ADJUSTMENT.getIndex()]
                : (parent != null
                ? parent.getVolAdjustment()
                : 0);
    }

    @Override
    public boolean isVolAdjusted() {
        // The result is true when this instance or any ancestor holds a non-zero adjustment.
        return isVolAdjustmentFixed() || (parent != null && parent.isVolAdjusted());
    }

    @Override
    public boolean isVolAdjustmentFixed() {
        double volAdj = values[Value.PARAM_VOL_ADJUSTMENT.getIndex()];
        // A stored 0, as judged by TosMath.equals, counts as not fixed just like NaN, so setting 0
        // makes this instance fall back to its parent.
        return !Double.isNaN(volAdj) && !TosMath.equals(volAdj, 0);
    }

    @Override
    public double getVolDefault() {
        double vol = parent != null
                ? parent.getVolDefault()
                : fqa.getVolatility(OrderManagementSystem.TOS);
        // Unlike prices, a zero volatility becomes NaN rather than the other way round, and
        // children inherit that NaN.
        return vol == 0 ? Double.NaN : vol;
    }

    @Override
    public double getExercisePrice() {
        // If a root price is fixed at 50 and the child has no overrides, the child asks its
        // parent, the root falls back to getPrice, and the result is 50.
        return isExercisePriceFixed()
                ? values[Value.PARAM_EXERCISE_PRICE.getIndex()]
                : (parent != null
                ? parent.getExercisePrice()
                : getPrice());
    }

    @Override
    public boolean isExercisePriceFixed() {
        return !Double.isNaN(values[Value.PARAM_EXERCISE_PRICE.getIndex()]);
    }

    @Override
    public void setValue(final Value param, final double value) {
        // Storing NaN clears an override.
        values[param.ordinal()] = value;
    }

    @Override
    public double getTheoInterest(Instrument instrument) {
        // The call is rejected before the provider is consulted for any instrument that is not a
        // European option.
        if (!instrument.isEuropeanOption()) {
            throw new IllegalArgumentException("TheoInterest should be used only for European options");
        }
        return getProvider().getTheoInterest(instrument);
    }

    @Override
    public boolean isArbFree(Instrument instrument) {
        return getProvider().isArbFree(instrument);
    }

    @Override
    public double getEprUpper(Instrument instrument) {
        return getProvider().getEprUpper(instrument);
    }

    @Override
    public double getEprLower(Instrument instrument) {
        return getProvider().getEprLower(instrument);
    }

    @Override
    public double getVolatility(Instrument instrument) {
        return getProvider().getVolatility(instrument);
    }

    @Override
    public double getInterestRate(Instrument instrument) {
        return getProvider().getInterestRate(instrument);
    }

    @Override
    public OptionSeriesVolatility getOptionSeriesVolatility(Instrument underlying) {
        return getProvider().getOptionSeriesVolatility(underlying);
    }
}
