/*
 * Holds one instrument's expected price range, with both bounds rounded to four decimal places on
 * construction, and tests whether a price falls inside it. Static helpers choose the default range
 * type and the lookup symbol for an instrument. They also convert a map of default ranges to and
 * from a space-separated text. A range with a missing or infinite bound includes no value.
 */
package com.fenvetro.tos.data.risks;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Simple Java-bean that represents Expected Price Range (EPR) data object
 *
 */
public class ExpectedPriceRange implements Serializable {
    public static final int PRECISION = 4;
    /**
     * 10^-4, the step matching the four-digit rounding.
     */
    public static final double DOUBLE_PRECISION = Math.pow(10, -PRECISION);

    /**
     * NaN bounds make includes return false for every value.
     */
    public static final ExpectedPriceRange EMPTY_EPR = new ExpectedPriceRange(0, Double.NaN, Double.NaN);

    public enum DefaultEprType {
        DEFAULT_FOREX_EPR,
        DEFAULT_FUTURES_EPR,
        DEFAULT_EPR;

        /**
         * Forex is tested first; futures, future options and products share the futures type, and
         * anything else gets the general one.
         */
        public static DefaultEprType getType(Instrument instrument) {
            if (instrument.isForex()) {
                return DEFAULT_FOREX_EPR;
            } else if (instrument.isFuture() || instrument.isFutureOption() || instrument.isProduct()) {
                return DEFAULT_FUTURES_EPR;
            } else {
                return DEFAULT_EPR;
            }
        }

        /**
         * Expects entries "TYPE:lower;upper" separated by single spaces, e.g.
         * "DEFAULT_EPR:-0.1;0.2". A repeated type keeps the last entry; an unknown name, a missing
         * part or a non-number throws, and so does an empty string, since it splits to one empty
         * entry.
         */
        public static Map<DefaultEprType, ExpectedPriceRange> parseDefaultEprValues(String rawValues) {
            String[] entries = rawValues.split(" ");
            Map<DefaultEprType, ExpectedPriceRange> result = new EnumMap<>(DefaultEprType.class);

            for (String tuple : entries) {
                String[] typeAndValue = tuple.split(":");
                DefaultEprType defaultEprType = DefaultEprType.valueOf(typeAndValue[0]);
                String[] lowerAndUpper = typeAndValue[1].split(";");
                ExpectedPriceRange epr = new ExpectedPriceRange(0, Double.parseDouble(lowerAndUpper[0]), Double.parseDouble(lowerAndUpper[1]));
                result.put(defaultEprType, epr);
            }

            return result;
        }
    }

    /**
     * Writes the inverse format in enum declaration order, using Double.toString for bounds, and
     * trims the trailing space so parseDefaultEprValues can read it back.
     */
    public static String toStringDefaultEprValues(Map<DefaultEprType, ExpectedPriceRange> values) {
        StringBuilder rawStr = new StringBuilder();
        for (Map.Entry<DefaultEprType, ExpectedPriceRange> entry : values.entrySet()) {
            DefaultEprType key = entry.getKey();
            ExpectedPriceRange value = entry.getValue();
            rawStr
                .append(key.name())
                .append(":")
                .append(value.getLower())
                .append(";")
                .append(value.getUpper())
                .append(" ");
        }

        return rawStr.toString().trim();
    }

    /**
     * Options are looked up by their underlying and products by their reference symbol; the option
     * check runs first.
     */
    public static String getSymbolForEpr(Instrument instrument) {
        if (instrument.isOption()) {
            return instrument.getUnderlyingSymbol();
        } else if (instrument.isProduct()) {
            return instrument.getRefSymbol();
        } else {
            return instrument.getSymbol();
        }
    }

    private static final long serialVersionUID = 3987066073635169176L;

    private final int instrumentId;
    private final String symbol;
    private final String cusip;
    private final double lower;
    private final double upper;

    public ExpectedPriceRange(int instrumentId, @Nullable String symbol, @Nullable String cusip, double lower,
        double upper)
    {
        this.instrumentId = instrumentId;
        this.symbol = symbol;
        this.cusip = cusip;
        this.lower = TosMath.round(lower, PRECISION);
        this.upper = TosMath.round(upper, PRECISION);
    }

    public ExpectedPriceRange(int instrumentId, double lower, double upper) {
        this(instrumentId, null, null, lower, upper);
    }

    /**
     * Reachable means non-null and finite; the double bounds are boxed when passed here from
     * includes.
     */
    public static boolean isReacheable(Double pnrValue) {
        return pnrValue != null && !pnrValue.isNaN() && !pnrValue.isInfinite();
    }

    @Nullable
    public String getCusip() {
        return cusip;
    }

    public int getInstrumentId() {
        return instrumentId;
    }

    @Nullable
    public String getSymbol() {
        return symbol;
    }

    public double getLower() {
        return lower;
    }

    public double getUpper() {
        return upper;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes means an instance of a subclass is never equal to a plain one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ExpectedPriceRange that = (ExpectedPriceRange) o;
        // Symbol and cusip take no part in equality, which keeps hashCode, based only on
        // instrumentId, consistent with it.
        if (instrumentId != that.instrumentId) {
            return false;
        }
        // Double.compare treats two NaN bounds as equal, so two ranges like EMPTY_EPR with the
        // same id are equal.
        if (Double.compare(that.lower, lower) != 0) {
            return false;
        }
        return Double.compare(that.upper, upper) == 0;
    }

    @Override
    public int hashCode() {
        return instrumentId;
    }

    @Override
    public String toString() {
        return "ExpectedPriceRange{" +
            "instrumentId=" + instrumentId +
            ", symbol='" + symbol + '\'' +
            ", cusip='" + cusip + '\'' +
            ", lower=" + lower +
            ", upper=" + upper +
            '}';
    }

    public boolean includes(Double value) {
        // Uses a tolerance of 5e-9.
        return includes(value, 5e-09);
    }

    public boolean includes(Double value, double precision) {
        if (value == null || !ExpectedPriceRange.isReacheable(lower) || !ExpectedPriceRange.isReacheable(value)
            || !ExpectedPriceRange.isReacheable(upper))
        {
            return false;
        }

        // Bounds are inclusive: the value is inside unless TosMath.compare reports lower above it
        // or it above upper within the given precision.
        return TosMath.compare(lower, value, precision) != 1
            && TosMath.compare(value, upper, precision) != 1;
    }
}
