/*
 * Describes one captured script run: its symbol and aggregation period, the script text, the
 * combined script-and-data snapshot, the calculation and data-update attempt counts, and an
 * optional manual begin date.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public interface DataSnapshot {

    CompositeCandleSymbol getSymbol();

    ChartAggregationPeriod getPeriod();

    ScriptAndDataSnapshot getDataAndCalculationSnapshot();

    int getCalculationAttempts();

    int getDataUpdateAttempts();

    String getScript();

    /**
     * The begin date of a manual period, may be {@code null}
     */
    @Nullable Date getManualBeginDate();
}
