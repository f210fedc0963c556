/*
 * Presents one PresentationStrategy as a margin entity. Each getter reads the wrapped strategy at
 * call time instead of copying values at construction, so results follow whatever the strategy
 * returns when asked.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.tos.enums.Currency;

public class TDAMLStrategyGroupingEntity implements AbstractMarginEntity {
    private final PresentationStrategy strategy;

    public TDAMLStrategyGroupingEntity(PresentationStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * No order backs this entity, so callers of getOrder must be ready for null.
     */
    @Override
    public MarginableOrder getOrder() {
        return null;
    }

    @Override
    public String getStrategyName() {
        return strategy.getName();
    }

    @Override
    public double getQuantity() {
        return strategy.getQuantity();
    }

    @Override
    public double getMargin() {
        return strategy.getMargin();
    }

    @Override
    public double getBPEffect() {
        return strategy.getBpEffect();
    }

    @Override
    public int getLegsCount() {
        return strategy.getLegCount();
    }

    /**
     * Builds a fresh leg on each call from the instrument and the leg quantity that the strategy
     * holds at the same index.
     */
    @Override
    public MarginGroupingLeg getLeg(int index) {
        return new MarginGroupingLeg(strategy.getInstrument(index), strategy.getLegQuantity(index));
    }

    /**
     * Currency is fixed to USD whatever the strategy holds.
     */
    @Override
    public Currency getCurrency() {
        return Currency.USD;
    }
}
