/*
 * Stands in for the dxFeed API enum com.dxfeed.event.candle.CandleType, which no registry serves:
 * written from the client's calls.
 */
package com.dxfeed.event.candle;

/**
 * The unit of a candle period, written in symbols by its short code.
 */
public enum CandleType {
    TICK("t"),
    SECOND("s"),
    MINUTE("m"),
    HOUR("h"),
    DAY("d"),
    WEEK("w"),
    MONTH("mo"),
    YEAR("y");

    private final String code;

    CandleType(String code) {
        this.code = code;
    }

    /**
     * Finds the type by its code, or by its name in any case, singular or plural ("min" is not
     * accepted, "minute" and "minutes" are).
     *
     * @throws IllegalArgumentException when no type matches
     */
    public static CandleType parse(String s) {
        for (CandleType type : values())
            if (type.code.equals(s))
                return type;
        for (CandleType type : values())
            if (type.name().equalsIgnoreCase(s) || (type.name() + "S").equalsIgnoreCase(s))
                return type;
        throw new IllegalArgumentException("Unknown candle type: " + s);
    }

    @Override
    public String toString() {
        return code;
    }
}
