// Stand-in for the chart engine (com.fenvetro.toschart): a time range of subscribed data.
package com.fenvetro.toschart.common;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscriptionTimeRange {
    /**
     * What follows the symbol: the namespace separator, then the range in seconds and the price,
     * each after its letter (N in place of P for a price below zero), in characters a composite
     * symbol's component may hold.
     */
    private static final Pattern RANGE = Pattern.compile(":F(\\d+)T(\\d+)([PN])([0-9.]+)$");
    private static final MathContext PRICE_DIGITS = new MathContext(12);

    private final long fromTime;
    private final long tillTime;
    private final double price;

    /**
     * @param fromTime when the range starts
     * @param tillTime when it ends
     * @param price    the price the position was entered at
     */
    public SubscriptionTimeRange(long fromTime, long tillTime, double price) {
        this.fromTime = fromTime;
        this.tillTime = tillTime;
        this.price = price;
    }

    /**
     * The symbol with the range and price after it, such as ".ABC270115C50:F1764612000T1800000000P1.05",
     * a component that composite symbols such as "1000*.ABC270115C50:F1764612000T1800000000P1.05" parse
     * with.
     */
    public String encode(String symbol) {
        String amount = BigDecimal.valueOf(Math.abs(price)).round(PRICE_DIGITS).stripTrailingZeros().toPlainString();
        return symbol + ":F" + Math.floorDiv(fromTime, 1000) + "T" + Math.floorDiv(tillTime, 1000)
            + (price < 0 ? "N" : "P") + amount;
    }

    /**
     * The range a component encodes, null for a symbol without one.
     */
    public static SubscriptionTimeRange decode(String component) {
        Matcher m = RANGE.matcher(component);
        if (!m.find()) {
            return null;
        }
        double price = Double.parseDouble(m.group(4));
        return new SubscriptionTimeRange(Long.parseLong(m.group(1)) * 1000, Long.parseLong(m.group(2)) * 1000,
            "N".equals(m.group(3)) ? -price : price);
    }

    /**
     * The symbol of a component without the range it may encode.
     */
    public static String getSymbol(String component) {
        Matcher m = RANGE.matcher(component);
        return m.find() ? component.substring(0, m.start()) : component;
    }

    public long getFromTime() {
        return fromTime;
    }

    public long getTillTime() {
        return tillTime;
    }

    public double getPrice() {
        return price;
    }
}
