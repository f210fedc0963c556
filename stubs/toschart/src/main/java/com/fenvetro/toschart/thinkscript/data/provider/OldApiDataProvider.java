// Stand-in for the chart engine (com.fenvetro.toschart): the main data of a chart mode.
package com.fenvetro.toschart.thinkscript.data.provider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

/**
 * Holds the bars of a chart mode, which whoever has them hands to its chart data.
 */
public class OldApiDataProvider implements AdditionalDataProvider<ThinkscriptIndicatorModel> {
    private final BufferTrigger bufferTrigger;
    private final SimpleChartData chartData = new SimpleChartData();
    private final MutableVisibleData visibleData = new MutableVisibleData(chartData);

    /**
     * @param bufferTrigger asked to take in the data each time the bars change
     */
    public OldApiDataProvider(BufferTrigger bufferTrigger) {
        this.bufferTrigger = bufferTrigger;
        chartData.addChangeListener(bufferTrigger::trigger);
    }

    public ChartData getChartData() {
        return chartData;
    }

    public MutableVisibleData getVisibleData() {
        return visibleData;
    }

    protected BufferTrigger getBufferTrigger() {
        return bufferTrigger;
    }

    /**
     * The main provider adds nothing to a chart area of its own; its data is the chart's bars.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, ThinkscriptIndicatorModel subgraphModel) {
        return new CloseableValue<>(chartData);
    }
}
