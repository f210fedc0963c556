/*
 * Lists order types and converts an ordinal back to a constant, treating -1 as null.
 */
package com.fenvetro.tos.data.orderfill;

public enum OrderType {
    STOP,
    LIMIT,
    MARKET,
    MOC,
    LOC,
    STOPLIMIT,
    TRAILSTOP,
    TRAILSTOPLIMIT,
    EXERCISE;

    private static final OrderType[] values = values();

    public static OrderType getByOrdinal(int ordinal) {
        return ordinal == -1 ? null : values[ordinal];
    }
}
