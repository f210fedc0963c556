/*
 * Holds atoms in parallel lists, each with its own quantity and loan available; init clears both
 * lists and sets the parameters shared by every atom. Each figure builds a fresh
 * MarginingPolynomialValue and has every atom accumulate into it with its own quantity and loan.
 * Margin, BP effect, equity or liquidation threshold is then read from that value. Nothing is
 * cached, so each call recomputes from all atoms at the prices given.
 */
package com.fenvetro.margining.kit;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingAtom;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.margining.MarginingDissection;
import com.fenvetro.margining.MarginingParameters;
import com.fenvetro.margining.MarginingPolynomialAccumulator;
import com.fenvetro.margining.MarginingResultType;

import java.util.ArrayList;
import java.util.List;

/**
 * A dissection built by adding atoms. Every figure is the sum over the atoms at the given prices.
 */
public class MarginingDissectionFactory implements MarginingDissection {
    private final List<MarginingAtom> atoms = new ArrayList<>();
    /**
     * Parallel to atoms: element i holds {quantity, loanAvailable} of atom i, and add keeps both
     * lists the same length.
     */
    private final List<double[]> quantities = new ArrayList<>();
    /**
     * Used until init is called.
     */
    private MarginingParameters parameters = MarginingParametersValues.DEFAULT;

    /**
     * Clears the atoms and takes the parameters they are margined with.
     */
    public void init(MarginingParameters parameters) {
        atoms.clear();
        quantities.clear();
        this.parameters = parameters;
    }

    /**
     * Duplicates are allowed; an atom added twice is summed twice in every figure.
     */
    public void add(double quantity, double loanAvailable, MarginingAtom atom) {
        atoms.add(atom);
        quantities.add(new double[] {quantity, loanAvailable});
    }

    @Override
    public int size() {
        return atoms.size();
    }

    @Override
    public double getQuantity(int index) {
        // An index out of range throws from the list, as in getAtom.
        return quantities.get(index)[0];
    }

    @Override
    public double getLoanAvailable(int index) {
        return quantities.get(index)[1];
    }

    @Override
    public MarginingAtom getAtom(int index) {
        return atoms.get(index);
    }

    @Override
    public MarginingParameters getParameters() {
        return parameters;
    }

    @Override
    public void accumulatePolynomial(MarginingPolynomialAccumulator acc, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // Each atom adds its terms with its own quantity and loan available but the dissection's
        // shared parameters; an empty dissection leaves the accumulator untouched.
        for (int i = 0; i < atoms.size(); i++)
            atoms.get(i).accumulatePolynomial(acc, getQuantity(i), getLoanAvailable(i), parameters, pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public void accumulateBPEffect(MarginingBPNumber acc, MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator, double multiplier)
    {
        // Builds the whole polynomial once, then scales the free BP effect and the illegal-shares
        // coefficient by the multiplier before adding them, e.g. a free effect of 100 with
        // multiplier 2 adds 200.
        MarginingPolynomialValue value = getPolynomialValue(pricing, composite, coercedStrikeCalculator);
        acc.addFreeCoef(value.getFreeBPEffect(pricing) * multiplier);
        acc.addIllegalSharesCoef(value.getIllegalSharesCoef() * multiplier);
    }

    @Override
    public MarginingPolynomialValue getPolynomialValue(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // A new value on each call, so repeated queries rebuild the polynomial from all atoms.
        MarginingPolynomialValue value = new MarginingPolynomialValue();
        accumulatePolynomial(value, pricing, composite, coercedStrikeCalculator);
        return value;
    }

    @Override
    public double getBPEffect(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return getPolynomialValue(pricing, composite, coercedStrikeCalculator).getBPEffect(pricing);
    }

    @Override
    public double getMargin(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return getPolynomialValue(pricing, composite, coercedStrikeCalculator).getMargin(pricing);
    }

    @Override
    public double getEquity(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Equity is read without pricing, unlike margin, BP effect and liquidation threshold,
        // which evaluate the polynomial at the given pricing.
        return getPolynomialValue(pricing, composite, coercedStrikeCalculator).getEquity();
    }

    @Override
    public double getLiquidationThreshold(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return getPolynomialValue(pricing, composite, coercedStrikeCalculator).getLiquidationThreshold(pricing);
    }

    @Override
    public MarginingResultType getType() {
        return MarginingResultType.DISSECTION;
    }
}
