/*
 * Enum-like pair of accessors for the price link and the stop price link of an OrderData, as
 * returned by OrderEditingHelper.getPriceLinkField(index).
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.PriceLink;

public abstract class OrderPriceLinkField {

    public static final OrderPriceLinkField PRICE_LINK = new OrderPriceLinkField("PRICE_LINK") {
        @Override
        public PriceLink getValue(OrderData order) {
            return order.getPriceLink();
        }

        @Override
        public void setValue(OrderData order, PriceLink value) {
            order.setPriceLink(value);
        }
    };

    public static final OrderPriceLinkField STOP_PRICE_LINK = new OrderPriceLinkField("STOP_PRICE_LINK") {
        @Override
        public PriceLink getValue(OrderData order) {
            return order.getStopPriceLink();
        }

        @Override
        public void setValue(OrderData order, PriceLink value) {
            order.setStopPriceLink(value);
        }
    };

    private final String name;

    /**
     * The constructor is private, so PRICE_LINK and STOP_PRICE_LINK are the only instances;
     * toString returns the name given here.
     */
    private OrderPriceLinkField(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * A constant's getValue and setValue always target the same OrderData field.
     */
    public abstract PriceLink getValue(OrderData order);

    public abstract void setValue(OrderData order, PriceLink value);
}
