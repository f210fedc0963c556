// Stand-in for the chart engine (com.fenvetro.toschart): a feature that a chart mode adds to each of
// its chart areas.
package com.fenvetro.toschart.facade.mixins;

/**
 * @param <M> the model of the chart area
 * @param <L> the look and feel it paints with
 */
public interface SubgraphMixin<M, L> {
}
