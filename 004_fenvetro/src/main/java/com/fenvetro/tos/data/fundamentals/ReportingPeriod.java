/*
 * Maps the one-letter period codes found in fundamentals CSV data to enum constants, each of which
 * carries whether the period is cumulative, whether it is restated, and an optional
 * HistoryPeriodType. A static map keyed by code is built once from all constants when the class
 * initializes, and getByCsvValue looks codes up in it, falling back to UNKNOWN.
 */
package com.fenvetro.tos.data.fundamentals;

import com.fenvetro.tos.data.fundamental.HistoryPeriodType;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

@NonNls
public enum ReportingPeriod {
    /**
     * The cumulative flag is set on CURRENT and on each constant whose name ends in _CUMULATIVE,
     * and the restated flag on each RESTATED_ constant.
     */
    CURRENT("0", true, false),
    ANNUAL(HistoryPeriodType.ANNUAL, "A"),
    RESTATED_ANNUAL(HistoryPeriodType.ANNUAL, "B", false, true),
    RESTATED_QUATERLY(HistoryPeriodType.QUARTERLY, "C", false, true),
    DAILY("D"),
    RESTATED_QUATERLY_CUMULATIVE("E", true, true),
    RESTATED_SEMI_ANNUAL("F", false, true),
    ANNUAL_US_GAAP_DATA("G"),
    QUATERLY_US_GAAP_DATA("H"),
    QUATERLY_CUMULATIVE_US_GAAP_DATA("I", true, false),
    ADJUSTMENT_PERIOD("J"),
    RESTATED_TRIMESTRIAL("K", false, true),
    RESTATED_TRIMESTRIAL_CUMULATIVE("L", true, true),
    MONTHLY("M"),
    QUATERLY(HistoryPeriodType.QUARTERLY, "Q"),
    QUATERLY_CUMULATIVE("R", true, false),
    SEMI_ANNUAL("S"),
    TRIMESTER("T"),
    TRIMESTER_CUMULATIVE("U", true, false),
    WEEKLY("W"),

    /**
     * UNKNOWN carries a null code and is what getByCsvValue returns for any code not in the map.
     */
    UNKNOWN(null);

    private static final Map<String, ReportingPeriod> REPORTING_PERIODS;
    private final String csvName;
    private final boolean isCumulative;
    private final HistoryPeriodType periodType;
    private final boolean isRestated;

    static {
        // Codes must stay unique: Collectors.toMap throws IllegalStateException on a duplicate
        // key, which would make class initialization fail.
        REPORTING_PERIODS = Arrays.stream(values()).collect(
                Collectors.toMap(
                        ReportingPeriod::getCsvName,
                        Function.identity()
                )
        );
    }

    ReportingPeriod(String csvName) {
        this((HistoryPeriodType)null, csvName);
    }

    ReportingPeriod(HistoryPeriodType periodType, String csvName) {
        this(periodType, csvName, false, false);
    }

    ReportingPeriod(String csvName, boolean isCumulative, boolean isRestated) {
        this(null, csvName, isCumulative, isRestated);
    }

    /**
     * The other constructors delegate here, filling in null for the period type and false for the
     * flags they do not take.
     */
    ReportingPeriod(HistoryPeriodType periodType, String csvName, boolean isCumulative, boolean isRestated) {
        this.periodType = periodType;
        this.csvName = csvName;
        this.isCumulative = isCumulative;
        this.isRestated = isRestated;
    }

    public String getCsvName() {
        return csvName;
    }

    public boolean isCumulative() {
        return isCumulative;
    }

    /**
     * The match is exact and case-sensitive, with no trimming: "Q" gives QUATERLY, while "q", " Q"
     * or "X" give UNKNOWN.
     */
    public static ReportingPeriod getByCsvValue(String frequencyFieldValue) {
        ReportingPeriod result = REPORTING_PERIODS.get(frequencyFieldValue);
        return (result != null) ? result : UNKNOWN;
    }

    public boolean isRestated() {
        return isRestated;
    }

    /**
     * Null for every constant except ANNUAL, RESTATED_ANNUAL, RESTATED_QUATERLY and QUATERLY, so
     * callers must handle null.
     */
    public HistoryPeriodType getPeriodType() {
        return periodType;
    }
}
