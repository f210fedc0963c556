// Stand-in for the chart engine (com.fenvetro.toschart): the Likefolio settings of a chart.
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.core.ChartContext;

public class DefaultLikefolioExternalSettings {
    private final ChartContext context;

    public DefaultLikefolioExternalSettings(ChartContext context) {
        this.context = context;
    }

    /**
     * The chart the settings are read from.
     */
    public ChartContext getContext() {
        return context;
    }

    /**
     * The symbol the Likefolio data is shown for.
     */
    public String getSymbol() {
        return context.getSymbolName();
    }
}
