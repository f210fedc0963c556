// Stand-in for the chart engine (com.fenvetro.toschart): adds data of its own to each chart area of
// a chart mode.
package com.fenvetro.toschart.base;

import com.fenvetro.toschart.facade.mixins.CloseableValue;

/**
 * @param <M> the model of the chart area
 */
@FunctionalInterface
public interface AdditionalDataProvider<M> {
    /**
     * Starts providing for one chart area; the chart closes the returned value when the area goes.
     *
     * @param agentProvider where the provider may subscribe market data
     * @param subgraphModel the model of the chart area
     */
    CloseableValue<?> provide(QdAgentProvider agentProvider, M subgraphModel);
}
