/*
 * Wraps one margining atom, together with the quantity, loan, parameters, pricing, composite and
 * legs it was grouped with, as an AbstractMarginEntity. The margin, buying-power effect and
 * strategy name are delegated to the atom with these stored inputs on each call rather than
 * cached. The currency comes from the composite through MarginingHelper.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingAtom;
import com.fenvetro.margining.MarginingParameters;
import com.fenvetro.tos.enums.Currency;

public class MarginGroupingEntity implements AbstractMarginEntity {
    private final double qty;
    private final double loanAvailable;
    private final MarginingParameters param;
    private final MarginingAtom atom;
    private final MarginablePricing pricing;
    private final MarginableComposite composite;
    private final MarginGroupingLeg[] legs;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    public MarginGroupingEntity(
        double qty, double loanAvailable, MarginingParameters param,
        MarginingAtom atom, MarginablePricing pricing, MarginableComposite composite,
        MarginGroupingLeg[] legs, CoercedStrikeCalculator coercedStrikeCalculator) {
        this.qty = qty;
        this.loanAvailable = loanAvailable;
        this.param = param;
        this.atom = atom;
        this.pricing = pricing;
        this.composite = composite;
        // The legs array is kept as given, not copied.
        this.legs = legs;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
    }

    @Override
    public MarginableOrder getOrder() {
        return atom.getOrder();
    }

    @Override
    public String getStrategyName() {
        return atom.getSpecificStrategyName(composite, coercedStrikeCalculator);
    }

    @Override
    public double getQuantity() {
        return qty;
    }

    @Override
    public double getMargin() {
        // Each call recomputes through the atom with the stored quantity and loan available.
        return atom.getMargin(qty, loanAvailable, param, pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public double getBPEffect() {
        return atom.getBPEffect(qty, loanAvailable, param, pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public int getLegsCount() {
        return legs.length;
    }

    @Override
    public MarginGroupingLeg getLeg(int index) {
        // An index outside 0 to getLegsCount() - 1 throws ArrayIndexOutOfBoundsException.
        return legs[index];
    }

    @Override
    public Currency getCurrency() {
        return MarginingHelper.getCurrency(composite);
    }
}
