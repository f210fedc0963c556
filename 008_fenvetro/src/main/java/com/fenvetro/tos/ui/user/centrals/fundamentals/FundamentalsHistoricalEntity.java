/*
 * Holds one fundamental type's values: a current value, an over-previous value, a fixed-depth
 * array of restated historical values and a chart series of the same depth. Every slot starts
 * empty, as null or NaN, and the arrays are returned directly so callers fill them in place.
 * isValid reports whether any slot holds a finite value.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.data.fundamental.FundamentalType;

import java.util.Arrays;

public class FundamentalsHistoricalEntity {
    private final FundamentalType type;
    private final FundamentalsPeriodStruct current;
    private final FundamentalsPeriodStruct overPrevious;
    private final FundamentalsRestatedStruct[] history;
    private final double[] chartData;

    public FundamentalsHistoricalEntity(FundamentalType type, int depth) {
        this.type = type;
        this.current = new FundamentalsPeriodStruct(Double.NaN, null);
        this.overPrevious = new FundamentalsPeriodStruct(Double.NaN, null);
        // The depth is fixed here. Each slot is filled in advance, so the returned array never has
        // null elements.
        this.history = new FundamentalsRestatedStruct[depth];
        for (int i = 0; i < depth; ++i) {
            this.history[i] = new FundamentalsRestatedStruct(null, false);
        }
        this.chartData = new double[depth];
        Arrays.fill(this.chartData, Double.NaN);
    }

    public FundamentalType getType() {
        return this.type;
    }

    public FundamentalsPeriodStruct getCurrent() {
        return this.current;
    }

    public FundamentalsPeriodStruct getOverPrevious() {
        return this.overPrevious;
    }

    /**
     * The depth is 1-based, so depth 1 reads history[0]. With depth 3, both 0 and 4 return a fresh
     * NaN, non-restated struct that is not stored, so writes to it are lost.
     */
    public FundamentalsRestatedStruct getHistorical(int depth) {
        return depth >= 1 && depth <= this.history.length
            ? this.history[depth - 1]
            : new FundamentalsRestatedStruct(Double.NaN, false);
    }

    public FundamentalsRestatedStruct[] getHistory() {
        return this.history;
    }

    public double[] getChartData() {
        return chartData;
    }

    public boolean isValid() {
        // For example, with every slot empty except chartData[2] = 1.5, the result is true.
        return this.current.isValid() || this.overPrevious.isValid() || isHistoryValid() || isChartDataValid();
    }

    private boolean isHistoryValid() {
        return Arrays.stream(this.history).anyMatch(FundamentalsRestatedStruct::isValid);
    }

    private boolean isChartDataValid() {
        return Arrays.stream(this.chartData).anyMatch(Double::isFinite);
    }
}
