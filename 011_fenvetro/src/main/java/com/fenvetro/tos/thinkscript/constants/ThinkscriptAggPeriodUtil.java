/*
 * Looks up the ThinkscriptAggregationPeriod that matches a ChartAggregationPeriod, using a map
 * filled once when the class loads.
 */
package com.fenvetro.tos.thinkscript.constants;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;

import java.util.HashMap;
import java.util.Map;

public class ThinkscriptAggPeriodUtil {
    private static final Map<ChartAggregationPeriod, ThinkscriptAggregationPeriod> CHART_TO_TS_AGGREGATIONS =
            new HashMap<>();

    static {
        // Each enum constant is keyed by its chart period; if two constants shared a period, the
        // later one in values() would replace the earlier.
        for (ThinkscriptAggregationPeriod tsPeriod : ThinkscriptAggregationPeriod.values()) {
            CHART_TO_TS_AGGREGATIONS.put(tsPeriod.getPeriod(), tsPeriod);
        }
    }

    private ThinkscriptAggPeriodUtil() {}

    /**
     * Returns null for any chart period that no ThinkScript constant maps to, which is the
     * condition isThinkscriptPeriod tests.
     */
    public static ThinkscriptAggregationPeriod getPeriod(ChartAggregationPeriod chartAggregationPeriod) {
        return CHART_TO_TS_AGGREGATIONS.get(chartAggregationPeriod);
    }

    public static boolean isThinkscriptPeriod(ChartAggregationPeriod chartAggregationPeriod) {
        return getPeriod(chartAggregationPeriod) != null;
    }
}
