// Stand-in for the chart engine (com.fenvetro.toschart): how the simple chart draws its bars.
package com.fenvetro.toschart.tvchart.models;

/**
 * As candles or as a line of closes; made by {@link TvChartAppearanceSettingsBuilder}.
 */
public final class TvChartAppearanceSettings {
    private final boolean lineChart;

    TvChartAppearanceSettings(boolean lineChart) {
        this.lineChart = lineChart;
    }

    public boolean isLineChart() {
        return lineChart;
    }
}
