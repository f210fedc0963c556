// Stand-in for the chart engine (com.fenvetro.toschart): the seasonality settings of a chart.
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.core.ChartContext;

public class SeasonalityMixinSettings {
    private final ChartContext context;

    public SeasonalityMixinSettings(ChartContext context) {
        this.context = context;
    }

    /**
     * The chart the settings are read from.
     */
    public ChartContext getContext() {
        return context;
    }
}
