// Stand-in for the chart engine (com.fenvetro.toschart): the bubble with the last price in the
// Monkey Bars mode.
package com.fenvetro.toschart.monkeybars.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;

import java.util.Collections;

public class MonkeyBarsLastPriceBubbleProvider
        implements AdditionalDataProvider<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>> {
    private final ChartData chartData;

    public MonkeyBarsLastPriceBubbleProvider(ChartData chartData) {
        this.chartData = chartData;
    }

    /**
     * The stand-in chart does not draw these, so nothing is subscribed for the area.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, MonkeyBarsIndicatorModel<RealMonkeyBarsValue,
            SimpleChartProfileValue> subgraphModel) {
        return new CloseableValue<>(Collections.emptyList());
    }
}
