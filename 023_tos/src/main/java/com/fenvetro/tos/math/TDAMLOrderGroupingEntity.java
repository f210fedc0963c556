/*
 * Adapts one PresentationOrder to the AbstractMarginEntity view. Name, margin, buying-power effect
 * and legs are forwarded to the order, and the rest are fixed values: quantity 1, currency USD and
 * no MarginableOrder.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.tos.enums.Currency;

public class TDAMLOrderGroupingEntity implements AbstractMarginEntity {
    private final PresentationOrder order;

    public TDAMLOrderGroupingEntity(PresentationOrder order) {
        this.order = order;
    }

    @Override
    public MarginableOrder getOrder() {
        return null;
    }

    @Override
    public String getStrategyName() {
        return order.getName();
    }

    @Override
    public double getQuantity() {
        return 1;
    }

    @Override
    public double getMargin() {
        return order.getMargin();
    }

    @Override
    public double getBPEffect() {
        return order.getBpEffect();
    }

    @Override
    public int getLegsCount() {
        return order.getLegsCount();
    }

    @Override
    public MarginGroupingLeg getLeg(int index) {
        // Builds a new MarginGroupingLeg on every call from the order's instrument and leg
        // quantity at the same index, so valid indexes follow getLegsCount.
        return new MarginGroupingLeg(order.getInstrument(index), order.getLegQuantity(index));
    }

    @Override
    public Currency getCurrency() {
        return Currency.USD;
    }
}
