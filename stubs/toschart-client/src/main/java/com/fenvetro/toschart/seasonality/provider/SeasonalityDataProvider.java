// Stand-in for the chart engine (com.fenvetro.toschart): the bars of the seasonality chart.
package com.fenvetro.toschart.seasonality.provider;

import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;

public class SeasonalityDataProvider extends OldApiDataProvider {
    private final QdAgentProvider agentProvider;

    /**
     * The bars come into the chart data like those of the regular chart; the context repaints the
     * chart when they change.
     */
    public SeasonalityDataProvider(QdAgentProvider agentProvider, ChartContext context) {
        super(context);
        this.agentProvider = agentProvider;
    }
}
