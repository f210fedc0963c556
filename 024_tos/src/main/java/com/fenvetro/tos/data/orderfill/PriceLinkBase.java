/*
 * Lists the bases a price link can follow and converts an ordinal back to a constant, where -1
 * yields null.
 */
package com.fenvetro.tos.data.orderfill;

public enum PriceLinkBase {
    MANUAL,
    TRIGGER,
    LAST,
    BID,
    ASK,
    ASK_BID,
    MARK,
    AVERAGE;

    public static final int NULL_ORDINAL_VALUE = -1;

    private static final PriceLinkBase[] values = values();

    public static PriceLinkBase getByOrdinal(int ordinal) {
        return ordinal == NULL_ORDINAL_VALUE ? null : values[ordinal];
    }
}
