// Stand-in for the chart engine (com.fenvetro.toschart): the last price bubble of a chart.
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.AnchorKeyProvider;
import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.mixins.CloseableValue;

import java.util.List;

public class RegularLastPriceBubbleProvider<M> implements AdditionalDataProvider<M> {
    private final ChartData chartData;
    private final AnchorKeyProvider anchorKeyProvider;

    public RegularLastPriceBubbleProvider(ChartData chartData, AnchorKeyProvider anchorKeyProvider) {
        this.chartData = chartData;
        this.anchorKeyProvider = anchorKeyProvider;
    }

    public AnchorKeyProvider getAnchorKeyProvider() {
        return anchorKeyProvider;
    }

    /**
     * The close of the last bar, or NaN without bars.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, M subgraphModel) {
        List<ChartBar> bars = chartData.getBars();
        return new CloseableValue<>(bars.isEmpty() ? Double.NaN : bars.get(bars.size() - 1).getClose());
    }
}
