// Stand-in for the chart engine (com.fenvetro.toschart): the thinkScript settings of a chart.
package com.fenvetro.toschart.core.thinkscript;

import com.fenvetro.toschart.core.ChartContext;

public class ThinkscriptSettings {
    private final ChartContext context;

    public ThinkscriptSettings(ChartContext context) {
        this.context = context;
    }

    /**
     * The chart the settings are read from.
     */
    public ChartContext getContext() {
        return context;
    }

    /**
     * Whether the chart shows its studies.
     */
    public boolean isShowStudies() {
        return context.getCommonStyleSettings().isShowStudies();
    }
}
