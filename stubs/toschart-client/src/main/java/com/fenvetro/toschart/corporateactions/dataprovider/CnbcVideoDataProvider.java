// Stand-in for the chart engine (com.fenvetro.toschart): the news videos of the chart's symbol,
// which it marks.
package com.fenvetro.toschart.corporateactions.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixinModel;
import com.fenvetro.toschart.facade.mixins.CloseableValue;

import java.util.Collections;

/**
 * @param <M> the model of the chart area
 */
public class CnbcVideoDataProvider<M> implements AdditionalDataProvider<M> {
    private final ChartContext context;
    private final QdAgentProvider agentProvider;
    private final ChartContext timeOwner;
    private final CorporateActionsMixinModel settings;

    public CnbcVideoDataProvider(ChartContext context, QdAgentProvider agentProvider, ChartContext timeOwner,
            CorporateActionsMixinModel settings) {
        this.context = context;
        this.agentProvider = agentProvider;
        this.timeOwner = timeOwner;
        this.settings = settings;
    }

    /**
     * The stand-in chart does not draw these, so nothing is subscribed for the area.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, M subgraphModel) {
        return new CloseableValue<>(Collections.emptyList());
    }
}
