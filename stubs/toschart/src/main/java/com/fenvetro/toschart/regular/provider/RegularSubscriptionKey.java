// Stand-in for the chart engine (com.fenvetro.toschart): what a chart subscribes to: a symbol, its
// aggregation period and its time range.
package com.fenvetro.toschart.regular.provider;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.Objects;

/**
 * Keys with equal parts are equal. The empty key has no symbol and subscribes to nothing.
 */
public final class RegularSubscriptionKey {
    private static final RegularSubscriptionKey EMPTY = new RegularSubscriptionKey(null,
            ChartAggregationPeriod.DAY, ChartRange.YEAR1);

    private final CompositeCandleSymbol symbol;
    private final ChartAggregationPeriod period;
    private final ChartRange range;

    public RegularSubscriptionKey(CompositeCandleSymbol symbol, ChartAggregationPeriod period, ChartRange range) {
        this.symbol = symbol;
        this.period = period;
        this.range = range;
    }

    public static RegularSubscriptionKey create(String symbol, ChartAggregationPeriod period, ChartRange range) {
        return new RegularSubscriptionKey(CompositeCandleSymbol.parseComposite(symbol), period, range);
    }

    public static RegularSubscriptionKey emptyKey() {
        return EMPTY;
    }

    /**
     * The symbol; null for the empty key.
     */
    public CompositeCandleSymbol getSymbol() {
        return symbol;
    }

    public ChartAggregationPeriod getPeriod() {
        return period;
    }

    public CandlePeriod getCandlePeriod() {
        return period.getPeriod();
    }

    public ChartRange getRange() {
        return range;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RegularSubscriptionKey)) {
            return false;
        }
        RegularSubscriptionKey that = (RegularSubscriptionKey) o;
        return Objects.equals(symbol, that.symbol) && Objects.equals(period, that.period) && Objects.equals(range,
                that.range);
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, period, range);
    }

    @Override
    public String toString() {
        return "RegularSubscriptionKey{" + symbol + ", " + period + ", " + range + '}';
    }
}
