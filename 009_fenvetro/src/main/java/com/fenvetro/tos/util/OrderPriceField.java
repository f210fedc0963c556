/*
 * Enum-like set of accessors that each read and write one price property of an OrderData. They let
 * editing code, for example through OrderEditingHelper.getPriceField(index), treat price, price
 * offset, stop price and stop price offset the same way.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.OrderData;

import org.jetbrains.annotations.NonNls;

public abstract class OrderPriceField {

    public static final OrderPriceField PRICE = new OrderPriceField("PRICE") {
        @Override
        public double getValue(OrderData order) {
            return order.getPrice();
        }

        @Override
        public void setValue(OrderData order, double value) {
            order.setPrice(value);
        }
    };

    public static final OrderPriceField PRICE_OFFSET = new OrderPriceField("PRICE_OFFSET") {
        @Override
        public double getValue(OrderData order) {
            return order.getPriceOffset();
        }

        @Override
        public void setValue(OrderData order, double value) {
            order.setPriceOffset(value);
        }
    };

    public static final OrderPriceField STOP_PRICE = new OrderPriceField("STOP_PRICE") {
        @Override
        public double getValue(OrderData order) {
            return order.getStopPrice();
        }

        @Override
        public void setValue(OrderData order, double value) {
            order.setStopPrice(value);
        }
    };

    public static final OrderPriceField STOP_PRICE_OFFSET = new OrderPriceField("STOP_PRICE_OFFSET") {
        @Override
        public double getValue(OrderData order) {
            return order.getStopPriceOffset();
        }

        @Override
        public void setValue(OrderData order, double value) {
            order.setStopPriceOffset(value);
        }
    };

    private final String name;

    /**
     * The constructor is private, so the four constants here are the only instances and can be
     * compared by identity.
     */
    private OrderPriceField(@NonNls String name) {
        this.name = name;
    }

    /**
     * Returns the name given to the constructor, which matches the constant's field name.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * A constant's getValue and setValue address the same OrderData property, so a value that is
     * read can be written back unchanged.
     */
    public abstract double getValue(OrderData order);

    public abstract void setValue(OrderData order, double value);
}
