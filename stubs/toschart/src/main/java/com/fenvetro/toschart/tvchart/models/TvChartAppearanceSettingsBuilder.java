// Stand-in for the chart engine (com.fenvetro.toschart): builds how the simple chart draws its
// bars.
package com.fenvetro.toschart.tvchart.models;

public class TvChartAppearanceSettingsBuilder {
    /** Candles. */
    public static final TvChartAppearanceSettings DEFAULT_SETTINGS = new TvChartAppearanceSettingsBuilder().build();

    private boolean lineChart;

    public TvChartAppearanceSettingsBuilder withLineChart(boolean lineChart) {
        this.lineChart = lineChart;
        return this;
    }

    public TvChartAppearanceSettings build() {
        return new TvChartAppearanceSettings(lineChart);
    }
}
