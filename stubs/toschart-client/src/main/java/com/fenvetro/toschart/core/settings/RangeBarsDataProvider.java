// Stand-in for the chart engine (com.fenvetro.toschart): the range bars data of a chart.
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

public class RangeBarsDataProvider implements AdditionalDataProvider<ThinkscriptIndicatorModel> {
    private final ChartContext context;

    public RangeBarsDataProvider(ChartContext context) {
        this.context = context;
    }

    /**
     * The time frame and aggregation the chart's bars are made with.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, ThinkscriptIndicatorModel subgraphModel) {
        return new CloseableValue<>(context.takeCurrentAggregationSettings());
    }
}
