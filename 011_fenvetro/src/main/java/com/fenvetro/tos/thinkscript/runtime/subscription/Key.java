/*
 * Holds a symbol, period and type string, and at construction records whether each one equals its
 * fixed placeholder literal. It also caches a combined hash of the three strings. Equality and
 * hashing depend only on the three strings; the flags are derived from them, so equal keys always
 * have equal flags.
 */
package com.fenvetro.tos.thinkscript.runtime.subscription;

public class Key {
    private final String symbol;
    private final String period;
    private final String type;
    private final boolean currentSymbol;
    private final boolean currentPeriod;
    private final boolean currentType;
    /**
     * Cached once, because all three strings are final and cannot change after construction.
     */
    private final int hashCode;

    public Key(String symbol, String period, String type) {
        this.symbol = symbol;
        this.period = period;
        this.type = type;
        currentSymbol = isCurrentSymbol(symbol);
        currentPeriod = isCurrentPeriod(period);
        currentType = isCurrentType(type);
        // This is the standard 31-multiplier combination, 31*(31*h(symbol)+h(period))+h(type), and
        // it matches the fields that equals compares. A null argument throws NullPointerException
        // here.
        hashCode = 31 * (31 * symbol.hashCode() + period.hashCode()) + type.hashCode();
    }

    public boolean isCurrentSymbol() {
        return currentSymbol;
    }

    public boolean isCurrentPeriod() {
        return currentPeriod;
    }

    public boolean isCurrentType() {
        return currentType;
    }


    @Override
    public int hashCode() {
        return hashCode;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getPeriod() {
        return period;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Key) {
            Key key = (Key) obj;
            // The three current-flags are not compared, because they follow from the strings.
            return symbol.equals(key.symbol) && period.equals(key.period) && type.equals(key.type);
        }
        return false;
    }

    public static boolean isCurrentType(String type) {
        return "<current type>".equals(type);
    }

    public static boolean isCurrentPeriod(String period) {
        return "<current period>".equals(period);
    }

    public static boolean isCurrentSymbol(String symbol) {
        return "<currently selected symbol>".equals(symbol);
    }

    /**
     * True only when all three values are placeholders. A single concrete value among them makes
     * it false.
     */
    public static boolean isCurrent(String symbol, String period, String type) {
        return isCurrentSymbol(symbol) && isCurrentPeriod(period) && isCurrentType(type);
    }

    @Override
    public String toString() {
        return "Key{" +
                "symbol='" + symbol + '\'' +
                ", period='" + period + '\'' +
                ", type='" + type + '\'' +
                ", currentSymbol=" + currentSymbol +
                ", currentPeriod=" + currentPeriod +
                ", currentType=" + currentType +
                '}';
    }
}
