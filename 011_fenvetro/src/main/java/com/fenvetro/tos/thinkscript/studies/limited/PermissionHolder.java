/*
 * Names studies by string constants and, in a static initializer, gathers the closed-source names
 * into case-insensitive sorted sets that the static query methods check. After initialization all
 * three sets hold the same names. CLOSED_SOURCE and PERMISSION_BASED_STUDIES are unmodifiable
 * views, while HAS_PERMISSION is a plain TreeSet that stays modifiable. Lookups through contains
 * are case-insensitive because of the sets' comparator, so "ttm_squeeze" matches "TTM_Squeeze".
 */
package com.fenvetro.tos.thinkscript.studies.limited;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NonNls;

/**
 * Specifies by-names different significant categories (lists) of studies
 */
public class PermissionHolder {

    /** Permission and closed-source study */
    @NonNls public static final String PPS = "PPS";

    @NonNls public static final String Sequential = "SequenceCounter";

    @NonNls public static final String TTM_LRC = "TTM_LRC";
    @NonNls public static final String TTM_Trend = "TTM_Trend";
    @NonNls public static final String TTM_Wave = "TTM_Wave";
    @NonNls public static final String TTM_ScalperAlert = "TTM_ScalperAlert";
    @NonNls public static final String TTMSqueeze = "TTM_Squeeze";
    @NonNls public static final String MARKET_FORECAST = "MarketForecast";
    @NonNls public static final String MARKET_SENTIMENT = "MarketSentiment";

    @NonNls public static final String PivotPoints = "PivotPoints";

    @NonNls public static final String FW_MMG = "FW_MMG";
    @NonNls public static final String FW_MOBO_ADVANCED = "FW_MOBO_Advanced";
    @NonNls public static final String FW_MOBO_BASIC = "FW_MOBO_Basic";
    @NonNls public static final String FW_DPO_MOBO = "FW_DPO_MOBO";
    @NonNls public static final String FW_CCI_ADVANCED = "FW_CCI_Advanced";
    @NonNls public static final String FW_CCI_BASIC = "FW_CCI_Basic";
    @NonNls public static final String FW_FisherTransformer = "FW_FisherTransformer";
    @NonNls public static final String FW_SOAP = "FW_SOAP";

    @NonNls public static final String COMPARISON_STUDY = "Comparison";

    @NonNls public static final String THINK_BACK_PL = "thinkBackPL";

    /** Studies with permission */
    protected static final Set<String> HAS_PERMISSION = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /** Studies that need permission */
    protected static final Set<String> PERMISSION_BASED_STUDIES;
    /** Closed-source studies */
    protected static final Set<String> CLOSED_SOURCE;
    static {
        // The case-insensitive comparator makes entries differing only in case collapse into one.
        final Set<String> closedSource = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        closedSource.addAll(Arrays.asList(
            PPS,
            FW_MMG,
            FW_SOAP,
            FW_FisherTransformer,
            FW_MOBO_ADVANCED, FW_MOBO_BASIC,
            FW_DPO_MOBO,
            FW_CCI_ADVANCED, FW_CCI_BASIC, 
            TTM_LRC, TTMSqueeze, TTM_Wave, TTM_Trend, TTM_ScalperAlert,
            COMPARISON_STUDY,
            "ProbabilityOfExpiringCone",
            Sequential,
            PivotPoints,
            THINK_BACK_PL,
            MARKET_FORECAST, MARKET_SENTIMENT,
            "SwamiAccDist",
            "SwamiVolume",
            "SwamiConvolution",
            "SwamiLaguerreTrend",
            "SwamiRelativePerformance",
            "SwamiVolatility",
            "SwamiIntradayFisher",
            "SwamiIntradayImpulse",
            "SwamiIntradayVolume",
            "SwamiPredict",
            "SwamiMarketMode",
            "SwamiSwingWave",
            "PMC"
        ));
        // The view blocks changes through CLOSED_SOURCE; the underlying set is only reachable
        // within this block.
        CLOSED_SOURCE = Collections.unmodifiableSet(closedSource);

        // This is a separate copy, so PERMISSION_BASED_STUDIES does not share storage with
        // CLOSED_SOURCE even though both start with the same names.
        final SortedSet<String> temp = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        temp.addAll(CLOSED_SOURCE);
        PERMISSION_BASED_STUDIES = Collections.unmodifiableSortedSet(temp);

        // HAS_PERMISSION receives the same names but is not wrapped, so it can still change after
        // class initialization.
        HAS_PERMISSION.addAll(CLOSED_SOURCE);
    }

    public static boolean hasPermissionIgnoreCase(final String studyName) {
        // This is a linear scan with equalsIgnoreCase, and for a null name it returns false.
        // hasPermission instead passes null to a TreeSet whose comparator does not accept it.
        for (String curStudy : HAS_PERMISSION) {
            if (curStudy.equalsIgnoreCase(studyName))
                return true;
        }
        return false;
    }

    public static boolean hasPermission(final String studyName) {
        // Case-insensitive through the set's comparator, with a logarithmic lookup instead of the
        // scan above.
        return HAS_PERMISSION.contains(studyName);
    }

    public static boolean needsPermissionIgnoreCase(final String studyName) {
        // Same linear, case-insensitive scan as hasPermissionIgnoreCase, over the permission-based
        // set.
        for (String curStudy : PERMISSION_BASED_STUDIES) {
            if (curStudy.equalsIgnoreCase(studyName))
                return true;
        }
        return false;
    }

    public static Set<String> needsPermission() {
        // Returns the unmodifiable view itself, so callers see the set but cannot add or remove
        // names.
        return PERMISSION_BASED_STUDIES;
    }

    public static boolean needsPermission(final String studyName) {
        return PERMISSION_BASED_STUDIES.contains(studyName);
    }

    public static boolean isClosedSource(final String studyName) {
        return CLOSED_SOURCE.contains(studyName);
    }

}
