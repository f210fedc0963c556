/*
 * Decides whether a study is hidden for the chart's aggregation period.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;

public class ScriptPublicUtils {
    private ScriptPublicUtils() {
    }

    /**
     * Intraday periods check hideOnIntraday and all others check hideOnDaily. Example: with
     * hideOnIntraday set, an intraday period is hidden while a daily period stays visible.
     */
    public static boolean isHiddenOnCurrentAggregationPeriod(ScriptProperties scriptProperties, ChartAggregationPeriod aggregationPeriod) {
        boolean isIntraday = CandlePeriodUtil.isIntraday(aggregationPeriod.getPeriod());
        boolean hideOnIntraday = scriptProperties.hideOnIntraday() && isIntraday;
        boolean hideOnDaily = scriptProperties.hideOnDaily() && !isIntraday;
        return hideOnDaily || hideOnIntraday;
    }
}
