// Stand-in for the chart engine (com.fenvetro.toschart): the regular mode of a chart.
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartRange;

public class RegularMode {
    private final Configuration configuration = new Configuration();

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * What the regular mode offers.
     */
    public static final class Configuration {
        private static final ChartRange[] CHART_RANGES = {
            ChartRange.TODAY, ChartRange.DAY1, ChartRange.DAY2, ChartRange.DAY3, ChartRange.DAY4, ChartRange.DAY5,
            ChartRange.WTD, ChartRange.DAY10, ChartRange.DAY20, ChartRange.DAY90, ChartRange.DAY180, ChartRange.YTD,
            ChartRange.YEAR1, ChartRange.YEAR2,
            ChartRange.YEAR3, ChartRange.YEAR10, ChartRange.YEAR20, ChartRange.MAX
        };

        /**
         * The time ranges, shortest first.
         */
        public ChartRange[] getChartRanges() {
            return CHART_RANGES.clone();
        }
    }
}
