package com.fenvetro.margining;

/**
 * One strategy of a margined position, such as a covered call or a vertical spread, defined for
 * one unit of quantity. A dissection holds atoms with their quantities; the unit is one share of
 * the underlying (coerced quantity) for every leg.
 */
public interface MarginingAtom {
    /**
     * @return the order this atom stands for, or null for a strategy of the position.
     */
    MarginableOrder getOrder();

    String getStrategyName();

    /**
     * @return strategy name with the legs' details, such as the strikes.
     */
    String getSpecificStrategyName(MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator);

    /**
     * Adds to the accumulator, for every leg, the quantity that takes this strategy out of a
     * position: the negated quantity the strategy holds.
     */
    void accumulateQuantities(MarginableQuantitiesAccumulator quantities, double qty, double loanAvailable,
        MarginingParameters param, MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator);

    /**
     * Adds the strategy's buying power, equity and liquidation threshold, linear around the given
     * prices, to the accumulator.
     */
    void accumulatePolynomial(MarginingPolynomialAccumulator acc, double qty, double loanAvailable,
        MarginingParameters param, MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator);

    double getMargin(double qty, double loanAvailable, MarginingParameters param, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator);

    double getBPEffect(double qty, double loanAvailable, MarginingParameters param, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator);

    /**
     * Visits the component index of every leg.
     */
    void acceptLegs(LegsVisitor lv);

    interface LegsVisitor {
        void visitLeg(int component_index);
    }
}
