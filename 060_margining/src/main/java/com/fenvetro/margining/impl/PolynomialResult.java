/*
 * Wraps one precomputed MarginingPolynomialValue and answers every MarginingResult query from it,
 * so the composite and the coerced strike calculator passed in are never used. Buying power and
 * margin are recomputed from the stored coefficients at whatever pricing is given. Equity comes
 * back as the stored coefficient whatever the prices. Accumulating adds the stored coefficients
 * unchanged.
 */
package com.fenvetro.margining.impl;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.margining.MarginingPolynomial;
import com.fenvetro.margining.MarginingPolynomialAccumulator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.margining.kit.MarginingPolynomialValue;

/**
 * A margining result held as fixed polynomial coefficients. Buying power and margin follow the
 * prices given; equity and liquidation threshold keep the values they had when it was built.
 */
public class PolynomialResult implements MarginingPolynomial {
    private final MarginingPolynomialValue value;

    public PolynomialResult(MarginingPolynomialValue value) {
        this.value = value;
    }

    @Override
    public void accumulatePolynomial(MarginingPolynomialAccumulator acc, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // Weight 1 passes the coefficients through unscaled. Pricing plays no part because the
        // polynomial is already linear in the prices it was built at.
        value.accumulate(acc, 1);
    }

    @Override
    public void accumulateBPEffect(MarginingBPNumber acc, MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator, double multiplier)
    {
        // The free part at these prices and the illegal share count go into separate coefficients,
        // both scaled by the multiplier. Keeping the illegal shares apart lets their
        // 1e12-per-share weight be applied later instead of mixing with the money amount.
        acc.addFreeCoef(value.getFreeBPEffect(pricing) * multiplier);
        acc.addIllegalSharesCoef(value.getIllegalSharesCoef() * multiplier);
    }

    @Override
    public MarginingPolynomialValue getPolynomialValue(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return value;
    }

    @Override
    public double getBPEffect(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return value.getBPEffect(pricing);
    }

    @Override
    public double getMargin(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return value.getMargin(pricing);
    }

    @Override
    public double getEquity(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Equity is the single equity coefficient, so it does not follow the prices the way buying
        // power and margin do.
        return value.getEquity();
    }

    @Override
    public double getLiquidationThreshold(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return value.getLiquidationThreshold(pricing);
    }

    @Override
    public MarginingResultType getType() {
        return MarginingResultType.POLYNOMIAL;
    }
}
