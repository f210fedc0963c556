/*
 * Describes the value slots a fundamentals view can show for a field: a label, the current value,
 * change over the previous period, a trend, one to five periods back, and average-based values.
 * Each constant carries a string name returned by toString, an annual and a quarterly header, and
 * an optional depth. getDisplayNameWithPeriod turns that depth into a concrete HistoricalPeriod
 * through HistoryPeriodType.
 */
package com.fenvetro.tos.data.fundamental;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

@Deprecated
public enum FundamentalsValueType {
    LABEL(null, null),

    CURRENT("CURRENT", "Current"),

    OVER_PREVIOUS("OVER_PREVIOUS", "YoY %", "QoQ %"),

    HISTORY_TREND("HISTORY_TREND", "5Y Trend", "5Q Trend"),

    HISTORY_5("HISTORY_5", "5Y Ago", "5Q Ago", 5),
    HISTORY_4("HISTORY_4", "4Y Ago", "4Q Ago", 4),
    HISTORY_3("HISTORY_3", "3Y Ago", "3Q Ago", 3),
    HISTORY_2("HISTORY_2", "2Y Ago", "2Q Ago", 2),
    HISTORY_1("HISTORY_1", "1Y Ago", "1Q Ago", 1),

    CHANGE_FROM_AVERAGE("CHANGE_FROM_AVERAGE", "Growth Rate Ind"),
    AVERAGE_3_YEARS("AVERAGE_3_YEARS", "3yr Avg"),
    AVERAGE_5_YEARS("AVERAGE_5_YEARS", "5yr Avg"),;

    private String name;
    private String annualDisplayName;
    private String quarterlyDisplayName;
    /**
     * The value -1 marks constants with no depth. Only HISTORY_1 to HISTORY_5 set it, and
     * isHistorical reads it.
     */
    private int depthInHistory = -1;

    FundamentalsValueType(String name, String displayName) {
        this(name, displayName, displayName);
    }

    FundamentalsValueType(String name, String annualDisplayName, String quarterlyDisplayName, int depthInHistory) {
        this(name, annualDisplayName, quarterlyDisplayName);
        this.depthInHistory = depthInHistory;
    }

    FundamentalsValueType(String name, String annualDisplayName, String quarterlyDisplayName) {
        this.name = name;
        this.annualDisplayName = annualDisplayName;
        this.quarterlyDisplayName = quarterlyDisplayName;
    }

    public String getAnnualDisplayName() {
        return annualDisplayName;
    }

    public String getQuarterlyDisplayName() {
        return quarterlyDisplayName;
    }

    public String getDisplayName(HistoryPeriodType periodType) {
        return periodType == HistoryPeriodType.QUARTERLY ? getQuarterlyDisplayName() : getAnnualDisplayName();
    }

    /**
     * With a depth and a period type, shortMode returns only the period, for example the year two
     * before the current one for HISTORY_2 with ANNUAL. Otherwise the header is prefixed, as in
     * '2Y Ago - ' plus that year. Without a depth, or with a null type, the plain header is
     * returned.
     */
    public String getDisplayNameWithPeriod(HistoryPeriodType periodType, boolean shortMode) {
        Optional<HistoricalPeriod> period = getFundamentalsHistoricalPeriod(periodType);

        return period.map(p -> shortMode ? p.toFullString() : getDisplayName(periodType) + " - " + p.toFullString())
                .orElse(getDisplayName(periodType));
    }

    public Optional<HistoricalPeriod> getFundamentalsHistoricalPeriod(HistoryPeriodType periodType) {
        return (isHistorical() && periodType != null) ?
                Optional.of(periodType.getPeriodFromNumberBeforeCurrent(getDepthInHistory())) :
                Optional.empty();
    }

    public int getDepthInHistory() {
        return depthInHistory;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * valueOf matches constant names and throws IllegalArgumentException for unknown text; null or
     * empty input gives null.
     */
    public static FundamentalsValueType getValueTypeFromString(String value) {
        return (value == null || value.isEmpty() ? null : valueOf(value));
    }

    public boolean isHistorical() {
        return depthInHistory != -1;
    }


    /**
     * EnumSet.range follows declaration order, so this covers LABEL through HISTORY_1 and leaves
     * out the three average-based constants.
     */
    public static Set<FundamentalsValueType> getValuesForAnalyze() {
        return EnumSet.range(LABEL, HISTORY_1);
    }
}
