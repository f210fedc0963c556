/*
 * Instrument trading states. Only HALTED counts as not traded, so PHANTOM reports traded, while
 * get maps true to OPEN.
 */
package com.fenvetro.tos.enums;

public enum InstrumentStatus {
    OPEN, HALTED, PHANTOM;

    public boolean isTraded() {
        return this != HALTED;
    }

    public static InstrumentStatus get(boolean isTraded) {
        return isTraded ? OPEN : HALTED;
    }

    public static InstrumentStatus find(String name) {
        return KeyId.findByName(InstrumentStatus.class, values(), name);
    }
}
