/*
 * Declaration order drives OCOGroup's forward-only state transitions.
 */
package com.fenvetro.tos.orders.reactivator.handlers.oco;

enum OCOGroupState {
    INIT, PART_FILLED, FILLED, EXPIRED, CLOSED;

    public boolean isFinal() {
        return this == FILLED || this == EXPIRED || this == CLOSED;
    }
}
