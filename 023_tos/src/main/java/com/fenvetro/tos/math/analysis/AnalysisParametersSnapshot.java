/*
 * Captures each value the parameters interface exposes for one instrument at construction, so
 * later reads return stored values without consulting the source. The parent chain is snapshotted
 * recursively with the same instrument. Most instrument-specific getters reject any instrument
 * other than the one bound to their level, and setValue always throws.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;

public class AnalysisParametersSnapshot implements AnalysisParameters {

    /**
     * Instrument that validated getters compare their argument against; the constructor decides
     * which one is bound.
     */
    private final Instrument instrument;
    private final AnalysisParameters parent;

    /**
     * All cached values are read once in the constructor and never refreshed from the source
     * parameters.
     */
    private final double cachedBeta;
    private final double cachedYield;
    private final double cachedImpliedYield;
    private final double cachedTheoYield;
    private final double cachedPrice;
    private final double cachedBidPrice;
    private final double cachedAskPrice;
    private final boolean cachedIsPriceFixed;
    private final double cachedVolAdjustment;
    private final boolean cachedIsVolAdjusted;
    private final boolean cachedIsVolAdjustmentFixed;
    private final double cachedVolDefault;
    private final double cachedExercisePrice;
    private final boolean cachedIsExercisePriceFixed;
    private final double cachedTheoInterest;
    private final boolean cachedIsArbFree;
    private final double cachedEprUpper;
    private final double cachedEprLower;
    private final double cachedVolatility;
    private final double cachedInterestRate;
    private final OptionSeriesVolatility cachedOptionSeriesVolatility;

    public AnalysisParametersSnapshot(AnalysisParameters baseParams, Instrument instrument) {
        AnalysisParameters baseParent = baseParams.getParent();
        // The parent is snapshotted before this level's values are read, building a parallel chain
        // that getParent and getRootParameters walk instead of the source's chain.
        parent = baseParent == null ? null : new AnalysisParametersSnapshot(baseParent, instrument);
        // Only the level without a parent binds to the underlying instrument; every level with a
        // parent binds to the instrument itself. Values at every level are still read using the
        // passed instrument. Example: for an option with one parent level, the child validates
        // against the option and the parent against its underlying.
        this.instrument = parent != null ? instrument : instrument.getUnderlyingInstrument();
        cachedBeta = baseParams.getBeta();
        cachedYield = baseParams.getYield();
        cachedImpliedYield =  baseParams.getImpliedYield(instrument);
        cachedTheoYield = baseParams.getTheoYield(instrument);
        cachedPrice = baseParams.getPrice();
        cachedBidPrice = baseParams.getBidPrice();
        cachedAskPrice = baseParams.getAskPrice();
        cachedIsPriceFixed = baseParams.isPriceFixed();
        cachedVolAdjustment = baseParams.getVolAdjustment();
        cachedIsVolAdjusted = baseParams.isVolAdjusted();
        cachedIsVolAdjustmentFixed = baseParams.isVolAdjustmentFixed();
        cachedVolDefault = baseParams.getVolDefault();
        cachedExercisePrice = baseParams.getExercisePrice();
        cachedIsExercisePriceFixed = baseParams.isExercisePriceFixed();
        // Theo interest is read only for European options; other instruments store NaN, and the
        // getter rejects them before returning.
        if (instrument.isEuropeanOption()) {
            cachedTheoInterest = baseParams.getTheoInterest(instrument);
        } else {
            cachedTheoInterest = Double.NaN;
        }
        cachedIsArbFree = baseParams.isArbFree(instrument);
        cachedEprUpper = baseParams.getEprUpper(instrument);
        cachedEprLower = baseParams.getEprLower(instrument);
        cachedInterestRate = baseParams.getInterestRate(instrument);
        cachedVolatility = baseParams.getVolatility(instrument);
        cachedOptionSeriesVolatility = baseParams.getOptionSeriesVolatility(instrument);
    }

    @Override
    public AnalysisParameters getParent() {
        return parent;
    }

    @Override
    public AnalysisParameters getRootParameters() {
        return parent == null ? this : parent.getRootParameters();
    }

    @Override
    public double getBeta() {
        return cachedBeta;
    }

    @Override
    public double getYield() {
        return cachedYield;
    }

    @Override
    public double getImpliedYield(Instrument instrument) {
        // Unlike the other instrument-specific getters, this one skips validation and returns the
        // stored value for any argument.
        return cachedImpliedYield;
    }

    @Override
    public double getTheoYield(Instrument instrument) {
        validateInstrument(instrument, "TheoYield");

        return cachedTheoYield;
    }

    @Override
    public double getPrice() {
        return cachedPrice;
    }

    @Override
    public double getBidPrice() {
        return cachedBidPrice;
    }

    @Override
    public double getAskPrice() {
        return cachedAskPrice;
    }

    @Override
    public boolean isPriceFixed() {
        return cachedIsPriceFixed;
    }

    @Override
    public double getVolAdjustment() {
        return cachedVolAdjustment;
    }

    @Override
    public boolean isVolAdjusted() {
        return cachedIsVolAdjusted;
    }

    @Override
    public boolean isVolAdjustmentFixed() {
        return cachedIsVolAdjustmentFixed;
    }

    @Override
    public double getVolDefault() {
        return cachedVolDefault;
    }

    @Override
    public double getExercisePrice() {
        return cachedExercisePrice;
    }

    @Override
    public boolean isExercisePriceFixed() {
        return cachedIsExercisePriceFixed;
    }

    @Override
    public double getTheoInterest(Instrument instrument) {
        // The European check runs first, so a non-European argument fails with this message even
        // when it is the bound instrument.
        if (!instrument.isEuropeanOption()) {
            throw new IllegalArgumentException("TheoInterest should be used only for European options");
        }
        validateInstrument(instrument, "TheoInterest");

        return cachedTheoInterest;
    }

    @Override
    public boolean isArbFree(Instrument instrument) {
        validateInstrument(instrument, "isArbFree");

        return cachedIsArbFree;
    }

    @Override
    public double getEprUpper(Instrument instrument) {
        validateInstrument(instrument, "EprUpper");

        return cachedEprUpper;
    }

    @Override
    public double getEprLower(Instrument instrument) {
        validateInstrument(instrument, "EprLower");

        return cachedEprLower;
    }

    @Override
    public double getVolatility(Instrument instrument) {
        validateInstrument(instrument, "Volatility");

        return cachedVolatility;
    }

    @Override
    public double getInterestRate(Instrument instrument) {
        validateInstrument(instrument, "InterestRate");

        return cachedInterestRate;
    }

    @Override
    public OptionSeriesVolatility getOptionSeriesVolatility(Instrument instrument) {
        validateInstrument(instrument, "OSV");

        return cachedOptionSeriesVolatility;
    }

    @Override
    public void setValue(Value param, double v) {
        // AnalysisParametersSnapshot snapshot is initialized with values and cannot be changed after that.
        throw new IllegalArgumentException("Unsupported operation." +
                " AnalysisParametersSnapshot values are immutable.");
    }

    private void validateInstrument(Instrument instrument, String parameterName) {
        // Comparison calls equals on the argument, so a null argument throws NullPointerException
        // rather than IllegalArgumentException.
        if (!instrument.equals(this.instrument)) {
            throw new IllegalArgumentException(parameterName + ": Not expected instrument: " + instrument
                    + " instead of " + this.instrument);
        }
    }
}
