/*
 * Provides a margining result that is both an empty dissection and a polynomial, where every
 * figure is one stored constant. The margin, equity, liquidation threshold and buying power
 * getters each return that value. Both accumulate methods add it only as a free coefficient, so it
 * never varies with prices. It holds no atoms, so each indexed accessor throws for every index.
 */
package com.fenvetro.margining;

import com.fenvetro.margining.kit.MarginingParametersValues;
import com.fenvetro.margining.kit.MarginingPolynomialValue;

/**
 * The shared ZERO and NaN results: an empty dissection whose every figure is the same constant.
 */
final class ConstantResult implements MarginingDissection, MarginingPolynomial {
    /**
     * The value every getter returns; a NaN here makes NaN every sum it is accumulated into.
     */
    private final double value;

    ConstantResult(double value) {
        this.value = value;
    }

    @Override
    public void accumulatePolynomial(MarginingPolynomialAccumulator acc, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // Adds the value to the free coefficients of buying power, equity and liquidation
        // threshold, with no price-dependent terms.
        acc.addFreeCoef(value);
        acc.addEquityCoef(value);
        acc.addFreeLiqThresholdCoef(value);
    }

    @Override
    public void accumulateBPEffect(MarginingBPNumber acc, MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator, double multiplier)
    {
        // Scaled by the multiplier; for example, a value of 0 adds nothing whatever the
        // multiplier.
        acc.addFreeCoef(value * multiplier);
    }

    @Override
    public MarginingPolynomialValue getPolynomialValue(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // NaN maps to the shared NaN polynomial value; any other value gives a new default
        // MarginingPolynomialValue.
        return Double.isNaN(value) ? MarginingPolynomialValue.NaN : new MarginingPolynomialValue();
    }

    @Override
    public double getBPEffect(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return value;
    }

    @Override
    public double getMargin(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return value;
    }

    @Override
    public double getEquity(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return value;
    }

    @Override
    public double getLiquidationThreshold(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return value;
    }

    @Override
    public MarginingResultType getType() {
        return MarginingResultType.DISSECTION;
    }

    @Override
    public int size() {
        // Zero atoms, so no index is valid for the three indexed accessors below.
        return 0;
    }

    @Override
    public double getQuantity(int index) {
        // The exception message is the requested index.
        throw new IndexOutOfBoundsException(String.valueOf(index));
    }

    @Override
    public double getLoanAvailable(int index) {
        throw new IndexOutOfBoundsException(String.valueOf(index));
    }

    @Override
    public MarginingAtom getAtom(int index) {
        throw new IndexOutOfBoundsException(String.valueOf(index));
    }

    @Override
    public MarginingParameters getParameters() {
        // There are no atoms whose parameters could be reported, so the default parameter values
        // are returned.
        return MarginingParametersValues.DEFAULT;
    }

    @Override
    public String toString() {
        return "MarginingResult[" + value + "]";
    }
}
