/*
 * Enumerates rolling strategy events, each holding a fixed human-readable description set by its
 * constructor and returned unchanged by getText.
 */
package com.fenvetro.tos.enums;

public enum RollingStrategyEvent {
    BECOMES_ACTIVE_OR_INACTIVE("Strategy becomes Active/Inactive"),
    ROUTES_AN_ORDER("Strategy routes an Order"),
    ORDER_EXPIRES_UNFILLED("Strategy order EXPIRES unfilled"),
    ORDER_IS_REJECTED("Strategy order is REJECTED"),
    /**
     * The trailing comma before the semicolon is legal Java and adds no constant.
     */
    ORDER_IS_CANCELLED_UNFILLED("Strategy order is CANCELLED unfilled (based on the Active Time of Day setting)"),;

    private final String text;

    RollingStrategyEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
