// Stand-in for the chart engine (com.fenvetro.toschart): the data of the high and low bubbles.
package com.fenvetro.toschart.bubbles.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.AnchorKeyProvider;
import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.mixins.CloseableValue;

import java.util.List;

public class HiLoBubblesDataProvider<M> implements AdditionalDataProvider<M> {
    private final ChartData chartData;
    private final AnchorKeyProvider anchorKeyProvider;

    public HiLoBubblesDataProvider(ChartData chartData, AnchorKeyProvider anchorKeyProvider) {
        this.chartData = chartData;
        this.anchorKeyProvider = anchorKeyProvider;
    }

    /**
     * The highest high and lowest low of the bars, as {high, low}; empty without bars.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, M subgraphModel) {
        List<ChartBar> bars = chartData.getBars();
        if (bars.isEmpty()) {
            return new CloseableValue<>(new double[0]);
        }
        double high = -Double.MAX_VALUE;
        double low = Double.MAX_VALUE;
        for (ChartBar bar : bars) {
            high = Math.max(high, bar.getHigh());
            low = Math.min(low, bar.getLow());
        }
        return new CloseableValue<>(new double[] {high, low});
    }

    public AnchorKeyProvider getAnchorKeyProvider() {
        return anchorKeyProvider;
    }
}
