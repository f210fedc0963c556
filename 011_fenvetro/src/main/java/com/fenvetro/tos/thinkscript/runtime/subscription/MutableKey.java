package com.fenvetro.tos.thinkscript.runtime.subscription;

import java.util.Objects;

/**
 * Symbol, period and price type strings of a subscription, as a map key that can be reused as a
 * lookup probe by setting its parts. Keys with equal parts are equal.
 */
public class MutableKey {
    private String symbol;
    private String period;
    private String type;

    public MutableKey() {
    }

    public MutableKey(String symbol, String period, String type) {
        this.symbol = symbol;
        this.period = period;
        this.type = type;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof MutableKey))
            return false;
        MutableKey that = (MutableKey) o;
        return Objects.equals(symbol, that.symbol) && Objects.equals(period, that.period) &&
            Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, period, type);
    }

    @Override
    public String toString() {
        return symbol + "/" + period + "/" + type;
    }
}
