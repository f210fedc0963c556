// Stand-in for the chart engine (com.fenvetro.toschart): the manual expansion of a chart.
package com.fenvetro.toschart.manualexpansion;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.facade.mixins.CloseableValue;

public class ManualExpansionDataProvider<M> implements AdditionalDataProvider<M> {
    private final ManualExpansionModel model;
    private final Object calculation;

    /**
     * @param calculation the calculation of the chart mode the expansion belongs to
     */
    public ManualExpansionDataProvider(ManualExpansionModel model, Object calculation) {
        this.model = model;
        this.calculation = calculation;
    }

    public Object getCalculation() {
        return calculation;
    }

    /**
     * The number of empty bars the user keeps right of the last bar.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, M subgraphModel) {
        return new CloseableValue<>(model.getBarCount());
    }
}
