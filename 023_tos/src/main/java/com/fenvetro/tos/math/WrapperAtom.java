/*
 * Wraps a MarginingAtom whose component indices refer to its own composite, so that it can be used
 * against another MarginableMapping. Each index the inner atom emits or asks about is translated:
 * the code takes the instrument at that index in the stored composite and looks up that
 * instrument's index in the mapping. Accumulators, pricing and leg visitors handed in by callers
 * are wrapped in remapping adapters before they reach the atom, and the stored composite replaces
 * the composite argument in the numeric methods. For example, if the stored composite holds A and
 * B and the mapping places B at 3, an atom that adds quantity 2.0 at index 1 reaches the caller's
 * accumulator as quantity 2.0 at index 3.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginableQuantitiesAccumulator;
import com.fenvetro.margining.MarginingAtom;
import com.fenvetro.margining.MarginingParameters;
import com.fenvetro.margining.MarginingPolynomialAccumulator;

/**
 * Package access
 */
class WrapperAtom implements MarginingAtom {
    /**
     * Translates instruments into indices in the caller's index space.
     */
    private final MarginableMapping mapping;
    private final MarginingAtom atom;
    /**
     * The composite that the wrapped atom's indices refer to. It is used for translation and is
     * also the composite passed to the atom.
     */
    private final MarginableComposite composite;

    WrapperAtom(MarginableMapping mapping, MarginingAtom atom, MarginableComposite composite) {
        this.mapping = mapping;
        this.atom = atom;
        this.composite = composite;
    }

    /**
     * Returns a new adapter on each call; coerced quantities are forwarded under the translated
     * index.
     */
    private static MarginableQuantitiesAccumulator remap(MarginableQuantitiesAccumulator quantities, MarginableComposite composite, MarginableMapping mapping) {
        return new MarginableQuantitiesAccumulator() {
            @Override
            public void addCoercedQuantity(int component_index, double qty) {
                quantities
                        .addCoercedQuantity(mapping.getComponentIndex(composite.getMarginableInstrument(component_index)),
                                qty);
            }

            public void addLoan(double loadQty) {
                loadQty += loadQty;
            }
        };
    }

    /**
     * Only addMarginCoef carries a component index, so it alone is translated; the scalar
     * coefficients go to acc unchanged.
     */
    private static MarginingPolynomialAccumulator remap(MarginingPolynomialAccumulator acc, MarginableComposite composite, MarginableMapping mapping) {
        return new MarginingPolynomialAccumulator() {
            @Override
            public void addIllegalSharesCoef(double c) {
                acc.addIllegalSharesCoef(c);
            }

            @Override
            public void addFreeCoef(double c) {
                acc.addFreeCoef(c);
            }

            @Override
            public void addUnderlyingCoef(double c) {
                acc.addUnderlyingCoef(c);
            }

            @Override
            public void addEquityCoef(double c) {
                acc.addEquityCoef(c);
            }

            @Override
            public void addFreeLiqThresholdCoef(double c) {
                acc.addFreeLiqThresholdCoef(c);
            }

            @Override
            public void addLiqThresholdCoef(double c) {
                acc.addLiqThresholdCoef(c);
            }

            @Override
            public void addMarginCoef(int index, double c) {
                acc.addMarginCoef(mapping.getComponentIndex(composite.getMarginableInstrument(index)), c);
            }
        };
    }

    /**
     * Reports the stored composite's component count, keeps the underlying price as it is and
     * looks up each component price under its translated index. The atom therefore reads prices as
     * if they were indexed by its own composite.
     */
    private static MarginablePricing remap(MarginablePricing pricing, MarginableComposite composite, MarginableMapping mapping) {
        return new MarginablePricing() {
            public int getComponentCount() {
                return composite.getComponentCount();
            }

            @Override
            public double getUnderlyingPrice() {
                return pricing.getUnderlyingPrice();
            }

            @Override
            public double getComponentPrice(int component_index) {
                return pricing.getComponentPrice(mapping.getComponentIndex(composite.getMarginableInstrument(component_index)));
            }
        };
    }

    @Override
    public MarginableOrder getOrder() {
        return atom.getOrder();
    }

    @Override
    public String getStrategyName() {
        return atom.getStrategyName();
    }

    /**
     * The composite argument is passed on as given here, unlike the numeric methods, which
     * substitute the stored composite.
     */
    @Override
    public String getSpecificStrategyName(MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return atom.getSpecificStrategyName(composite, coercedStrikeCalculator);
    }

    @Override
    public void accumulateQuantities(MarginableQuantitiesAccumulator quantities, double qty, double loanAvailable,
                                     MarginingParameters param, MarginablePricing pricing, MarginableComposite composite1,
                                     CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // The pricing is remapped here, as in accumulatePolynomial, getMargin and
        // getBPEffect.
        atom.accumulateQuantities(remap(quantities, composite, mapping), qty, loanAvailable,
                param, remap(pricing, composite, mapping), composite, coercedStrikeCalculator);
    }

    /**
     * As in accumulateQuantities, composite1 is ignored in favour of the stored composite, because
     * the remapped accumulator and pricing translate indices relative to it.
     */
    @Override
    public void accumulatePolynomial(MarginingPolynomialAccumulator acc, double qty, double loanAvailable,
                                     MarginingParameters param, MarginablePricing pricing, MarginableComposite composite1,
                                     CoercedStrikeCalculator coercedStrikeCalculator)
    {
        atom.accumulatePolynomial(remap(acc, composite, mapping), qty, loanAvailable, param,
                remap(pricing, composite, mapping), composite, coercedStrikeCalculator);
    }

    @Override
    public double getMargin(double qty, double loanAvailable, MarginingParameters param, MarginablePricing pricing,
                            MarginableComposite composite1, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return atom.getMargin(qty, loanAvailable, param, remap(pricing, composite, mapping),
                composite, coercedStrikeCalculator);
    }

    @Override
    public double getBPEffect(double qty, double loanAvailable, MarginingParameters param, MarginablePricing pricing,
                              MarginableComposite composite1, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return atom.getBPEffect(qty, loanAvailable, param, remap(pricing, composite, mapping),
                composite, coercedStrikeCalculator);
    }

    /**
     * The visitor is wrapped so that each visited leg index is translated into the mapping's index
     * space before lv sees it.
     */
    @Override
    public void acceptLegs(LegsVisitor lv) {
        atom.acceptLegs(new LegsVisitor() {
            @Override
            public void visitLeg(int component_index) {
                lv.visitLeg(
                        mapping.getComponentIndex(composite.getMarginableInstrument(component_index))
                );
            }
        });
    }


}
