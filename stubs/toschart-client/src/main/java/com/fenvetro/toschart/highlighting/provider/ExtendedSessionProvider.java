// Stand-in for the chart engine (com.fenvetro.toschart): the extended hours of a chart.
package com.fenvetro.toschart.highlighting.provider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

public class ExtendedSessionProvider implements AdditionalDataProvider<ThinkscriptIndicatorModel> {
    private final ChartContext context;

    public ExtendedSessionProvider(ChartContext context) {
        this.context = context;
    }

    /**
     * The time zone the session hours of the chart are read in.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, ThinkscriptIndicatorModel subgraphModel) {
        return new CloseableValue<>(context.getTimeZone());
    }
}
