// Stand-in for the chart engine (com.fenvetro.toschart): the bubble with the last price in the
// expanded Monkey Bars mode.
package com.fenvetro.toschart.monkeybarsexp.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.Collections;

public class MonkeyBarsExpLastPriceBubbleProvider implements AdditionalDataProvider<ThinkscriptIndicatorModel> {
    private final ChartData chartData;

    public MonkeyBarsExpLastPriceBubbleProvider(ChartData chartData) {
        this.chartData = chartData;
    }

    /**
     * The stand-in chart does not draw these, so nothing is subscribed for the area.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, ThinkscriptIndicatorModel subgraphModel) {
        return new CloseableValue<>(Collections.emptyList());
    }
}
