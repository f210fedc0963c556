/*
 * Presents an order to margining code as MarginablePricing. The component count is the order's leg
 * count. Prices come from the underlying or leg instrument on each call and are never stored.
 */
package com.fenvetro.tos.math.spreads;

import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.tos.data.OrderData;

public class OrderMarginablePricingAdapter implements MarginablePricing {
    private final OrderData order;

    public OrderMarginablePricingAdapter(OrderData order) {
        // A null order fails here at construction rather than on the first price request.
        if (order == null)
            throw new NullPointerException("order");
        this.order = order;
    }

    public int getComponentCount() {
        return order.getLegsCount();
    }

    public double getUnderlyingPrice() {
        return order.getUnderlyingInstrument().getPrice();
    }

    /**
     * The index goes straight to getLeg; valid values run from 0 to getComponentCount() - 1.
     */
    public double getComponentPrice(int component_index) {
        return order.getLeg(component_index).getInstrument().getPrice();
    }
}
