// Stand-in for the chart engine (com.fenvetro.toschart): the colors thinkScript gives a chart's bars.
package com.fenvetro.toschart.thinkscript.dataprovider.symbolcolor;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.List;

public class SymbolColorDataProvider implements AdditionalDataProvider<ThinkscriptIndicatorModel> {
    private final ChartData chartData;

    public SymbolColorDataProvider(ChartData chartData) {
        this.chartData = chartData;
    }

    /**
     * For each bar whether it closed at or above its open.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, ThinkscriptIndicatorModel subgraphModel) {
        List<ChartBar> bars = chartData.getBars();
        boolean[] up = new boolean[bars.size()];
        for (int i = 0; i < up.length; i++) {
            up[i] = bars.get(i).getClose() >= bars.get(i).getOpen();
        }
        return new CloseableValue<>(up);
    }
}
