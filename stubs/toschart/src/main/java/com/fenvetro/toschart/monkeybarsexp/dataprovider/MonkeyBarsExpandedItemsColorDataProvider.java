// Stand-in for the chart engine (com.fenvetro.toschart): the colors of the letters of the expanded
// Monkey Bars.
package com.fenvetro.toschart.monkeybarsexp.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.monkeybarsexp.model.MonkeyBarsExpandedSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.Collections;

public class MonkeyBarsExpandedItemsColorDataProvider implements AdditionalDataProvider<ThinkscriptIndicatorModel> {
    private final ChartData chartData;
    private final MonkeyBarsExpandedSettings settings;

    public MonkeyBarsExpandedItemsColorDataProvider(ChartData chartData, MonkeyBarsExpandedSettings settings) {
        this.chartData = chartData;
        this.settings = settings;
    }

    /**
     * The stand-in chart does not draw these, so nothing is subscribed for the area.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, ThinkscriptIndicatorModel subgraphModel) {
        return new CloseableValue<>(Collections.emptyList());
    }
}
