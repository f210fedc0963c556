// Stand-in for the chart engine (com.fenvetro.toschart): the key of one stock fundamentals value.
package com.fenvetro.toschart.stockfundamentals.agent;

import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;

import java.util.Objects;

/**
 * One fundamentals value of a symbol: its field, the period type it is reported for and the time of
 * the bar it is asked for. Keys with equal parts are equal.
 */
public final class StockFundamentalsSubscriptionKey {
    private final String symbol;
    private final HistoryPeriodType periodType;
    private final HistoryField field;
    private final long time;

    private StockFundamentalsSubscriptionKey(String symbol, HistoryPeriodType periodType, HistoryField field,
                                             long time) {
        this.symbol = symbol;
        this.periodType = periodType;
        this.field = field;
        this.time = time;
    }

    public static StockFundamentalsSubscriptionKey create(String symbol, HistoryPeriodType periodType,
                                                          HistoryField field, long time) {
        return new StockFundamentalsSubscriptionKey(symbol, periodType, field, time);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StockFundamentalsSubscriptionKey that = (StockFundamentalsSubscriptionKey) o;
        return time == that.time && symbol.equals(that.symbol) && periodType == that.periodType &&
            field == that.field;
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, periodType, field, time);
    }

    @Override
    public String toString() {
        return symbol + ":" + periodType + ":" + field + "@" + time;
    }
}
