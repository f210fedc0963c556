/*
 * Enumerates offset modes and maps a stored ordinal back to a constant, with -1 meaning null.
 */
package com.fenvetro.tos.data.orderfill;

public enum OffsetMode {
    ABSOLUTE,
    PERCENTAGE,
    TICK;

    public static final int NULL_ORDINAL_VALUE = -1;

    private static final OffsetMode[] values = values();

    public static OffsetMode getByOrdinal(int ordinal) {
        return ordinal == NULL_ORDINAL_VALUE ? null : values[ordinal];
    }
}
