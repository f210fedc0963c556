// Stand-in for the chart engine (com.fenvetro.toschart): the corporate actions of the chart's
// symbol, from its study calculation.
package com.fenvetro.toschart.corporateactions.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixinModel;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.thinkscript.dataprovider.SingleThreadThinkscriptCalculation;

import java.util.Collections;

/**
 * @param <M> the model of the chart area
 */
public class RegularCorporateActionsDataProvider<M> implements AdditionalDataProvider<M> {
    private final CorporateActionsMixinModel settings;
    private final ChartData chartData;
    private final ChartContext context;
    private final ChartContext timeOwner;
    private final SingleThreadThinkscriptCalculation calculation;

    public RegularCorporateActionsDataProvider(CorporateActionsMixinModel settings, ChartData chartData,
            ChartContext context, ChartContext timeOwner, SingleThreadThinkscriptCalculation calculation) {
        this.settings = settings;
        this.chartData = chartData;
        this.context = context;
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
