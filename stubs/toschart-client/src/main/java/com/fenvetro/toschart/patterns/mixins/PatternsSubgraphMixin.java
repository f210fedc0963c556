// Stand-in for the chart engine (com.fenvetro.toschart): the chart patterns found on the chart
// areas, with their context menu items.
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.contextmenu.ContextMenuProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.patterns.databox.PatternDataBoxProvider;
import com.fenvetro.toschart.patterns.model.PatternsModel;
import com.fenvetro.toschart.patterns.service.PatternAgent;

/**
 * @param <M> the model of the chart area
 * @param <L> the look and feel
 */
public class PatternsSubgraphMixin<M, L> implements SubgraphMixin<M, L>, ContextMenuProvider<M, L> {
    private final ChartContext context;
    private final PatternsModel model;
    private final PatternAgent agent;

    public PatternsSubgraphMixin(ChartContext context, PatternsModel model, PatternAgent agent) {
        this.context = context;
        this.model = model;
        this.agent = agent;
    }

    public PatternsModel getModel() {
        return model;
    }

    /**
     * The data box lines of the patterns of this mixin.
     */
    public PatternDataBoxProvider<M, L> createDataBoxProvider() {
        return new PatternDataBoxProvider<>(model);
    }
}
