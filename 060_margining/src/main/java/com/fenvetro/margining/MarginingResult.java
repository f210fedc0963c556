package com.fenvetro.margining;

import com.fenvetro.margining.kit.MarginingPolynomialValue;

/**
 * Margin of a position on one underlying, evaluated at given prices. The buying power effect is
 * the equity the position adds less its margin: cash already moved when the position was opened,
 * so a long stock at 50% adds half its value and a long option adds nothing.
 */
public interface MarginingResult {
    /**
     * Zero everywhere; also an empty dissection.
     */
    MarginingResult ZERO = new ConstantResult(0);

    /**
     * NaN everywhere.
     */
    MarginingResult NaN = new ConstantResult(Double.NaN);

    void accumulatePolynomial(MarginingPolynomialAccumulator acc, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator);

    /**
     * Adds the buying power effect times the multiplier.
     */
    void accumulateBPEffect(MarginingBPNumber acc, MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator, double multiplier);

    MarginingPolynomialValue getPolynomialValue(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator);

    double getBPEffect(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator);

    double getMargin(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator);

    double getEquity(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator);

    /**
     * @return how far the margin may rise before positions are liquidated: the initial
     * requirement less the maintenance requirement.
     */
    double getLiquidationThreshold(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator);

    MarginingResultType getType();
}
