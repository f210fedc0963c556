/*
 * Mutable holder of a value with its period and an optional comparison period. The two-argument
 * forms set overPeriod to null.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.data.fundamental.HistoricalPeriod;

public class FundamentalsPeriodStruct {
    public Double value;
    public HistoricalPeriod period;
    public HistoricalPeriod overPeriod;

    public FundamentalsPeriodStruct(Double value, HistoricalPeriod period) {
        this(value, period, null);
    }

    public FundamentalsPeriodStruct(Double value, HistoricalPeriod period, HistoricalPeriod overPeriod) {
        this.update(value, period, overPeriod);
    }

    public void update(Double value, HistoricalPeriod period) {
        this.update(value, period, null);
    }

    public void update(Double value, HistoricalPeriod period, HistoricalPeriod overPeriod) {
        this.value = value;
        this.period = period;
        this.overPeriod = overPeriod;
    }

    /**
     * Null, NaN and infinite values are invalid; for example, the NaN that
     * FundamentalsHistoricalEntity starts with gives false.
     */
    public boolean isValid() {
        return this.value != null && Double.isFinite(this.value);
    }
}
