/*
 * Stands in for the dxFeed API enum com.dxfeed.event.candle.CandleType, which no registry serves:
 * written from the client's calls.
 */
package com.dxfeed.event.candle;

/**
 * The unit of a candle period, written in symbols by its short code.
 */
public enum CandleType {
    TICK("t", 0),
    SECOND("s", 1000L),
    MINUTE("m", 60 * 1000L),
    HOUR("h", 60 * 60 * 1000L),
    DAY("d", 24 * 60 * 60 * 1000L),
    WEEK("w", 7 * 24 * 60 * 60 * 1000L),
    MONTH("mo", 30 * 24 * 60 * 60 * 1000L),
    /** From one monthly option expiration to the next. */
    OPTEXP("o", 30 * 24 * 60 * 60 * 1000L),
    YEAR("y", 365 * 24 * 60 * 60 * 1000L),
    /** Candles of a given traded volume each. */
    VOLUME("v", 0),
    /** Candles of a given price range each. */
    PRICE("p", 0),
    /** Price-range candles that open at the close of the one before. */
    PRICE_MOMENTUM("pm", 0),
    /** Price-range candles drawn as renko bricks. */
    PRICE_RENKO("pr", 0);

    private final String code;
    private final long periodIntervalMillis;

    CandleType(String code, long periodIntervalMillis) {
        this.code = code;
        this.periodIntervalMillis = periodIntervalMillis;
    }

    /**
     * Returns the length of a candle of this type in milliseconds, or 0 for the types not measured
     * in time (ticks, volume and price ranges).
     */
    public long getPeriodIntervalMillis() {
        return periodIntervalMillis;
    }

    /**
     * Finds the type by its code or its name in any case ("D" is a day), the name singular or
     * plural, or by the first three or more letters of its name when no other name starts with them
     * ("min" and "minute" are accepted, "mo" is the code of MONTH).
     *
     * @throws IllegalArgumentException when no type matches
     */
    public static CandleType parse(String s) {
        for (CandleType type : values())
            if (type.code.equalsIgnoreCase(s))
                return type;
        for (CandleType type : values())
            if (type.name().equalsIgnoreCase(s) || (type.name() + "S").equalsIgnoreCase(s))
                return type;
        CandleType found = null;
        for (CandleType type : values()) {
            if (s.length() >= 3 && type.name().regionMatches(true, 0, s, 0, s.length())) {
                if (found != null)
                    throw new IllegalArgumentException("Ambiguous candle type: " + s);
                found = type;
            }
        }
        if (found != null)
            return found;
        throw new IllegalArgumentException("Unknown candle type: " + s);
    }

    @Override
    public String toString() {
        return code;
    }
}
