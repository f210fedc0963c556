// Stand-in for the chart engine (com.fenvetro.toschart): the options of the chart's symbol, which
// it marks.
package com.fenvetro.toschart.options.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.MarketConfigurationService;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.options.model.OptionModel;
import com.fenvetro.toschart.thinkscript.dataprovider.SingleThreadThinkscriptCalculation;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

import java.util.Collections;

/**
 * @param <M> the model of the chart area
 */
public class OptionDataProvider<M> implements AdditionalDataProvider<M> {
    private final ChartData chartData;
    private final ChartContext context;
    private final MarketConfigurationService optionProvider;
    private final ChartContext symbolOwner;
    private final OptionModel optionModel;
    private final TickSizeProvider tickSizeProvider;
    private final ChartContext timeOwner;
    private final SingleThreadThinkscriptCalculation calculation;

    public OptionDataProvider(ChartData chartData, ChartContext context,
            MarketConfigurationService optionProvider, ChartContext symbolOwner, OptionModel optionModel,
            TickSizeProvider tickSizeProvider, ChartContext timeOwner,
            SingleThreadThinkscriptCalculation calculation) {
        this.chartData = chartData;
        this.context = context;
        this.optionProvider = optionProvider;
        this.symbolOwner = symbolOwner;
        this.optionModel = optionModel;
        this.tickSizeProvider = tickSizeProvider;
        this.timeOwner = timeOwner;
        this.calculation = calculation;
    }

    /**
     * The stand-in chart does not draw these, so nothing is subscribed for the area.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, M subgraphModel) {
        return new CloseableValue<>(Collections.emptyList());
    }
}
