package com.fenvetro.margining.kit;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingAtom;
import com.fenvetro.margining.MarginingParameters;

/**
 * Base of margining atoms: margin and buying power effect come from the atom's polynomial taken
 * at the given prices.
 */
public abstract class MarginingAtomBase implements MarginingAtom {
    @Override
    public MarginableOrder getOrder() {
        return null;
    }

    @Override
    public String getSpecificStrategyName(MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return getStrategyName();
    }

    /**
     * @return the atom's polynomial at the given prices.
     */
    public MarginingPolynomialValue getPolynomialValue(double qty, double loanAvailable, MarginingParameters param,
        MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        MarginingPolynomialValue value = new MarginingPolynomialValue();
        accumulatePolynomial(value, qty, loanAvailable, param, pricing, composite, coercedStrikeCalculator);
        return value;
    }

    @Override
    public double getMargin(double qty, double loanAvailable, MarginingParameters param, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return getPolynomialValue(qty, loanAvailable, param, pricing, composite, coercedStrikeCalculator).getMargin(pricing);
    }

    @Override
    public double getBPEffect(double qty, double loanAvailable, MarginingParameters param, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return getPolynomialValue(qty, loanAvailable, param, pricing, composite, coercedStrikeCalculator).getBPEffect(pricing);
    }

    /**
     * @return the loan this atom takes at the given prices; 0 for atoms that borrow nothing.
     */
    public double getLoan(double qty, double loanAvailable, MarginingParameters param, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return 0;
    }

    /**
     * @return the largest quantity of this atom the order can make; an atom that stands for a
     * whole order gives 1.
     */
    public double getMaxQuantity(MarginableOrder order, MarginingParameters parameters, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return 1;
    }

    @Override
    public String toString() {
        return getStrategyName();
    }
}
