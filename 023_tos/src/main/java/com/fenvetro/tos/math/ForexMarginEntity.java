/*
 * Adapts a forex margining result into a single-leg margin entity. Either constructor copies the
 * instrument, quantity and strategy name out of the result once. Margin and BP effect are instead
 * requested from the stored result on every call, using the pricing, composite and coerced strike
 * calculator captured at construction. The two constructors differ only in the result type they
 * accept.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.tda.margin.forex.TDAForexMarginingResult;

/**
 * <p>
 * Represents a margin entity for forex currency pair position.
 */
public class ForexMarginEntity implements AbstractMarginEntity {

    private final MarginingResult marginingResult;
    private final MarginablePricing pricing;
    private final MarginableComposite composite;
    private final MarginGroupingLeg leg;
    private final String strategyName;
    private final double quantity;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    public ForexMarginEntity(ForexMarginingResult marginingResult, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        this.marginingResult = marginingResult;
        this.pricing = pricing;
        this.composite = composite;
        // The single leg is built once from the result's instrument and quantity as they are at
        // construction time.
        this.leg = new MarginGroupingLeg(marginingResult.getInstrument(), marginingResult.getQuantity());
        this.strategyName = marginingResult.getStrategyName();
        this.quantity = marginingResult.getQuantity();
        this.coercedStrikeCalculator = coercedStrikeCalculator;
    }

    public ForexMarginEntity(TDAForexMarginingResult marginingResult, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        this.marginingResult = marginingResult;
        this.pricing = pricing;
        this.composite = composite;
        this.leg = new MarginGroupingLeg(marginingResult.getInstrument(), marginingResult.getQuantity());
        this.strategyName = marginingResult.getStrategyName();
        this.quantity = marginingResult.getQuantity();
        this.coercedStrikeCalculator = coercedStrikeCalculator;
    }

    /**
     * No order backs this entity, so null is returned.
     */
    @Override
    public MarginableOrder getOrder() {
        return null;
    }

    @Override
    public String getStrategyName() {
        return strategyName;
    }

    @Override
    public double getQuantity() {
        return quantity;
    }

    @Override
    public double getMargin() {
        return marginingResult.getMargin(pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public double getBPEffect() {
        return marginingResult.getBPEffect(pricing, composite, coercedStrikeCalculator);
    }

    /**
     * There is exactly one leg, and getLeg returns it for any index.
     */
    @Override
    public int getLegsCount() {
        return 1;
    }

    @Override
    public MarginGroupingLeg getLeg(int index) {
        return leg;
    }

    /**
     * The currency is derived from the composite, not from the margining result.
     */
    @Override
    public Currency getCurrency() {
        return MarginingHelper.getCurrency(composite);
    }
}
