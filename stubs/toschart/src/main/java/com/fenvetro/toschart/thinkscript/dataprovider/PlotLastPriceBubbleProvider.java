// Stand-in for the chart engine (com.fenvetro.toschart): the last value bubbles of plots.
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.List;

public class PlotLastPriceBubbleProvider implements AdditionalDataProvider<ThinkscriptIndicatorModel> {
    private final ChartData chartData;

    public PlotLastPriceBubbleProvider(ChartData chartData) {
        this.chartData = chartData;
    }

    /**
     * The close of the last bar, or NaN without bars.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, ThinkscriptIndicatorModel subgraphModel) {
        List<ChartBar> bars = chartData.getBars();
        return new CloseableValue<>(bars.isEmpty() ? Double.NaN : bars.get(bars.size() - 1).getClose());
    }
}
