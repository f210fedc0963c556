// Stand-in for the chart engine (com.fenvetro.toschart): the corporate actions of the chart's
// symbol, from quote data.
package com.fenvetro.toschart.corporateactions.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixinModel;
import com.fenvetro.toschart.facade.mixins.CloseableValue;

import java.util.Collections;

/**
 * @param <M> the model of the chart area
 */
public class QdCorporateActionsDataProvider<M> implements AdditionalDataProvider<M> {
    private final QdAgentProvider agentProvider;
    private final CorporateActionsMixinModel settings;
    private final ChartContext context;
    private final ChartData chartData;
    private final ChartContext timeOwner;
    private final ChartContext symbolOwner;

    public QdCorporateActionsDataProvider(QdAgentProvider agentProvider, CorporateActionsMixinModel settings,
            ChartContext context, ChartData chartData, ChartContext timeOwner, ChartContext symbolOwner) {
        this.agentProvider = agentProvider;
        this.settings = settings;
        this.context = context;
        this.chartData = chartData;
        this.timeOwner = timeOwner;
        this.symbolOwner = symbolOwner;
    }

    /**
     * The stand-in chart does not draw these, so nothing is subscribed for the area.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, M subgraphModel) {
        return new CloseableValue<>(Collections.emptyList());
    }
}
