/*
 * Maps each order expiration choice one-to-one onto the OrderTTL constant of the same name, stored
 * at construction and returned by getOrderTTL.
 */
package com.fenvetro.tos.enums;

/**
 * <code>OrderExp</code> represents the available expiration instructions for orders.
 */
public enum OrderExp {

    DAY(OrderTTL.DAY),
    GTC(OrderTTL.GTC),
    EXT(OrderTTL.EXT),
    GTC_EXT(OrderTTL.GTC_EXT),
    ETH(OrderTTL.ETH),
    EXTO(OrderTTL.EXTO),
    GTC_EXTO(OrderTTL.GTC_EXTO);

    private final OrderTTL orderTTL;

    public OrderTTL getOrderTTL() {
        return orderTTL;
    }

    private OrderExp(OrderTTL orderTTL) {
        this.orderTTL = orderTTL;
    }
}
