/*
 * Stands in for the dxFeed API class com.dxfeed.event.candle.CandlePeriod, which no registry
 * serves: written from the client's calls.
 */
package com.dxfeed.event.candle;

import com.dxfeed.event.market.MarketEventSymbols;

/**
 * The period of a candle, a value and a {@link CandleType}, kept in a symbol under the empty
 * attribute key and written as the value followed by the type code, for example
 * {@code IBM{=5m}}; a value of 1 is left out ({@code IBM{=d}}).
 */
public final class CandlePeriod {
    /**
     * One tick, the period a symbol without the attribute has.
     */
    public static final CandlePeriod DEFAULT = new CandlePeriod(1, CandleType.TICK);

    /**
     * One tick, the same as {@link #DEFAULT}.
     */
    public static final CandlePeriod TICK = DEFAULT;

    /**
     * One day.
     */
    public static final CandlePeriod DAY = new CandlePeriod(1, CandleType.DAY);

    /**
     * The attribute key of the period.
     */
    public static final String ATTRIBUTE_KEY = "";

    private final double value;
    private final CandleType type;

    private CandlePeriod(double value, CandleType type) {
        this.value = value;
        this.type = type;
    }

    public static CandlePeriod valueOf(double value, CandleType type) {
        return value == 1 && type == CandleType.TICK ? DEFAULT : new CandlePeriod(value, type);
    }

    public double getValue() {
        return value;
    }

    public CandleType getType() {
        return type;
    }

    /**
     * Returns the length of a candle of this period in milliseconds, or 0 for the types not
     * measured in time.
     */
    public long getPeriodIntervalMillis() {
        return (long) (value * type.getPeriodIntervalMillis());
    }

    /**
     * Parses the text form, such as "5m", "d" or "2w".
     *
     * @throws IllegalArgumentException when the text is not a period
     */
    public static CandlePeriod parse(String s) {
        int i = 0;
        while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'))
            i++;
        double value = i == 0 ? 1 : Double.parseDouble(s.substring(0, i));
        return valueOf(value, CandleType.parse(s.substring(i)));
    }

    /**
     * Returns the period set in the symbol, or {@link #DEFAULT} when it has none.
     */
    public static CandlePeriod getAttributeForSymbol(String symbol) {
        String s = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        return s == null ? DEFAULT : parse(s);
    }

    /**
     * Returns the symbol with this period set; {@link #DEFAULT} removes the attribute.
     */
    public String changeAttributeForSymbol(String symbol) {
        return this == DEFAULT ?
            MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY) :
            MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CandlePeriod && ((CandlePeriod) o).value == value && ((CandlePeriod) o).type == type;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value) * 31 + type.hashCode();
    }

    @Override
    public String toString() {
        if (value == 1)
            return type.toString();
        return (value == (long) value ? Long.toString((long) value) : Double.toString(value)) + type;
    }
}
