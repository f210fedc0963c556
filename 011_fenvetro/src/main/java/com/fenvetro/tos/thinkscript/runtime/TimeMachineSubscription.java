/*
 * Immutable key naming a data request to the time machine: a candle symbol, an aggregation period
 * and a historical offset in bars. Keys are built directly or from the script core's current
 * symbol and period, and getSinceTime turns a begin date into the start time actually requested.
 * Equality and hashing use only symbol and period, so two keys that differ only in offset are
 * equal and hash alike.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.data.ScriptCoreConfigurationApi;
import com.fenvetro.tos.util.TimeDef;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies data being asked from {@link TimeMachine}:
 * symbol, period and the historical offset (number of bars) to shift the date to start data from.
 */
@Immutable
public class TimeMachineSubscription {
    @NotNull
    private final CompositeCandleSymbol symbol;
    private final ChartAggregationPeriod period;
    private final int historicalOffset;

    public TimeMachineSubscription(@NotNull CompositeCandleSymbol symbol, @NotNull ChartAggregationPeriod period,
                                   int historicalOffset) {
        // Only symbol is checked for null here; period is stored as given.
        if (symbol == null) throw new NullPointerException("symbol");
        this.symbol = symbol;
        this.period = period;
        this.historicalOffset = historicalOffset;
    }

    public TimeMachineSubscription(@NotNull CompositeCandleSymbol symbol, @NotNull ChartAggregationPeriod period) {
        this(symbol, period, 0);
    }

    public static TimeMachineSubscription createPrimaryKey(ScriptCoreConfigurationApi core) {
        CompositeCandleSymbol primarySymbol = core.getCompositeCandleSymbol();
        ChartAggregationPeriod primaryPeriod = core.getAggregationPeriod();
        return new TimeMachineSubscription(primarySymbol, primaryPeriod);
    }

    /**
     * Same as the one-argument form but carries pastOffset as the historical offset; symbol and
     * period are read from the core at call time.
     */
    public static TimeMachineSubscription createPrimaryKey(ScriptCoreConfigurationApi core, int pastOffset) {
        CompositeCandleSymbol primarySymbol = core.getCompositeCandleSymbol();
        ChartAggregationPeriod primaryPeriod = core.getAggregationPeriod();
        return new TimeMachineSubscription(primarySymbol, primaryPeriod, pastOffset);
    }

    @NotNull
    public CompositeCandleSymbol getSymbol() {
        return symbol;
    }

    public ChartAggregationPeriod getPeriod() {
        return period;
    }

    public int getHistoricalOffset() {
        return historicalOffset;
    }

    /**
     * Hands the shift of beginDate by historicalOffset bars of period to
     * TimeMachine.shiftBeginDate, then clamps the result so it is never below TimeDef.MIN_QD_TIME.
     */
    public long getSinceTime(long beginDate) {
        long sinceTime = TimeMachine.shiftBeginDate(period, beginDate, historicalOffset);
        return Math.max(sinceTime, TimeDef.MIN_QD_TIME);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeMachineSubscription that = (TimeMachineSubscription) o;

        // historicalOffset takes no part in the comparison, matching hashCode below.
        if (!period.equals(that.period)) return false;
        return symbol.equals(that.symbol);
    }

    @Override
    public int hashCode() {
        int result = symbol.hashCode();
        result = 31 * result + period.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // The offset is appended only when non-zero: symbol S and period P print as
        // TimeMachineSubscription{S:P, 5} with offset 5 and as TimeMachineSubscription{S:P} with
        // offset 0.
        return "TimeMachineSubscription{" +
                symbol +
                ":" + period +
                (historicalOffset != 0 ? ", " + historicalOffset : "") +
                "}";
    }
}
