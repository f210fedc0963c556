/*
 * Identifies a subscription by a CompositeCandleSymbol and a ChartAggregationPeriod, and carries a
 * Key alongside as extra data. Hashing and equality use only the symbol and the period, so two
 * instances that differ only in their Key count as the same subscription.
 */
package com.fenvetro.tos.thinkscript.runtime.subscription;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

public class SubscriptionKey {
    private final CompositeCandleSymbol symbol;
    private final ChartAggregationPeriod period;
    private final Key key;
    private final int hashCode;

    public SubscriptionKey(CompositeCandleSymbol symbol, ChartAggregationPeriod period, Key key) {
        this.symbol = symbol;
        this.period = period;
        this.key = key;
        // Computed once from symbol and period, matching what equals compares; the Key is left
        // out.
        hashCode = 31 * symbol.hashCode() + period.hashCode();
    }

    public CompositeCandleSymbol getSymbol() {
        return symbol;
    }

    public ChartAggregationPeriod getPeriod() {
        return period;
    }

    public Key getKey() { return key; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        SubscriptionKey that = (SubscriptionKey) o;
        // Periods are compared by their getValue() numbers, not by period.equals.
        if(period.getValue() != that.period.getValue()) {
            return false;
        }
        return symbol.equals(that.symbol);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return "SubscriptionKey{" +
                "symbol=" + symbol +
                ", period=" + period +
                '}';
    }
}
