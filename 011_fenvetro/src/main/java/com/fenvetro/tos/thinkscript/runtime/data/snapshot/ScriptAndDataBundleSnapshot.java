/*
 * Captures one chart calculation in final fields: the symbol, the aggregation period, the combined
 * script-and-data snapshot, two attempt counters, an optional manual begin date and the script
 * text. Each getter returns its stored value, except the begin date, which is kept as epoch
 * milliseconds and rebuilt on each read.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class ScriptAndDataBundleSnapshot implements DataSnapshot {

    private final CompositeCandleSymbol symbol;
    private final ChartAggregationPeriod period;
    private final ScriptAndDataSnapshot dataAndCalculationSnapshot;
    private final int calculationAttempts;
    private final int dataUpdateAttempts;
    /**
     * The begin date is kept as epoch milliseconds, not as a Date, so a caller that later changes
     * the Date it passed in cannot change this snapshot; null means there is no manual date.
     */
    private final Long manualBeginDate;
    private final String script;

    public ScriptAndDataBundleSnapshot(CompositeCandleSymbol symbol, ChartAggregationPeriod period, ScriptAndDataSnapshot dataAndCalculationSnapshot, int calculationAttempts, int dataUpdateAttempts, Date manualBeginDate, String script) {
        this.symbol = symbol;
        this.period = period;
        this.dataAndCalculationSnapshot = dataAndCalculationSnapshot;
        this.calculationAttempts = calculationAttempts;
        this.dataUpdateAttempts = dataUpdateAttempts;
        this.manualBeginDate = manualBeginDate != null ? manualBeginDate.getTime() : null;
        this.script = script;
    }

    @Override
    public CompositeCandleSymbol getSymbol() {
        return symbol;
    }

    @Override
    public ChartAggregationPeriod getPeriod() {
        return period;
    }

    @Override
    public ScriptAndDataSnapshot getDataAndCalculationSnapshot() {
        return dataAndCalculationSnapshot;
    }

    @Override
    public int getCalculationAttempts() {
        return calculationAttempts;
    }

    @Override
    public int getDataUpdateAttempts() {
        return dataUpdateAttempts;
    }

    @Override
    public String getScript() {
        return script;
    }

    @Override @Nullable
    public Date getManualBeginDate() {
        // A new Date is built on each call, so changing the returned object leaves the stored
        // value untouched; null stays null.
        return manualBeginDate != null ? new Date(manualBeginDate) : null;
    }
}
