// Stand-in for the chart engine (com.fenvetro.toschart): the bars of the Monkey Bars mode of a
// chart.
package com.fenvetro.toschart.monkeybars.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;

public class MonkeyBarsDataProvider
        implements AdditionalDataProvider<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>> {
    private final SimpleChartData chartData = new SimpleChartData();
    private final SingleThreadMonkeyBarsCalculation calculation;
    private final ChartContext context;

    /**
     * The context repaints the chart when the bars change.
     */
    public MonkeyBarsDataProvider(SingleThreadMonkeyBarsCalculation calculation, ChartContext context) {
        this.calculation = calculation;
        this.context = context;
        chartData.addChangeListener(context::trigger);
    }

    public ChartData getChartData() {
        return chartData;
    }

    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, MonkeyBarsIndicatorModel<RealMonkeyBarsValue,
            SimpleChartProfileValue> subgraphModel) {
        return new CloseableValue<>(chartData);
    }
}
