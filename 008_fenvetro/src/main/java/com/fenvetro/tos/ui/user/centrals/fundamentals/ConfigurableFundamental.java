/*
 * Describes a fundamental column whose history period and value type can be changed. The default
 * methods derive display flags from getFundamentalType and getFundamentalsValueType, so
 * implementers only supply those getters and the setters.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.FundamentalsValueType;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;

public interface ConfigurableFundamental {
    FundamentalType getFundamentalType();

    HistoryPeriodType getPeriodType();
    void setPeriodType(HistoryPeriodType periodType);

    FundamentalsValueType getFundamentalsValueType();
    void setFundamentalsValueType(FundamentalsValueType valueType);

    default boolean isHistorical() {
        return FundamentalType.isHistorical(getFundamentalType());
    }

    /**
     * Unlike the other defaults, this calls a method on the returned type itself, so
     * getFundamentalType must not return null here.
     */
    default boolean isReportedQuarterly() {
        return getFundamentalType().isReportedQuarterly();
    }

    default boolean isTrendChart() {
        // The comparison starts from the constant, so a null value type gives false instead of
        // failing.
        return FundamentalsValueType.HISTORY_TREND.equals(getFundamentalsValueType());
    }

    default boolean supportsConfiguration() {
        return FundamentalType.supportsConfiguration(getFundamentalType());
    }
}
