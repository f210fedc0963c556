/*
 * Holds one flag, fixed at construction, saying whether automatic expiration of day orders is
 * turned off.
 */
package com.fenvetro.tos.orders.reactivator;

public class OrderReactivatorConfig {
    private final boolean dayOrdersAutoExpirationDisabled;

    public OrderReactivatorConfig(boolean dayOrdersAutoExpirationDisabled) {
        this.dayOrdersAutoExpirationDisabled = dayOrdersAutoExpirationDisabled;
    }

    public boolean getDayOrdersAutoExpirationDisabled() {
        return dayOrdersAutoExpirationDisabled;
    }
}
