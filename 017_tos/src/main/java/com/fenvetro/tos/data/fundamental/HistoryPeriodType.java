/*
 * Chooses between annual and quarterly periods. Each constant holds the HistoricalPeriod factory
 * that turns a count of periods before now into a period.
 */
package com.fenvetro.tos.data.fundamental;

import java.util.function.Function;

public enum HistoryPeriodType {
    ANNUAL(HistoricalPeriod::yearFromYearsBeforeCurrent),
    QUARTERLY(HistoricalPeriod::quarterFromQuartersBeforeCurrent);

    private final Function<Integer, HistoricalPeriod> getPeriodFunction;

    HistoryPeriodType(Function<Integer, HistoricalPeriod> getPeriodFunction) {
        this.getPeriodFunction = getPeriodFunction;
    }

    /**
     * Returns the constant name, such as ANNUAL.
     */
    public String getKey() {
        return name();
    }

    public HistoricalPeriod getPeriodFromNumberBeforeCurrent(int n) {
        return getPeriodFunction.apply(n);
    }
}
