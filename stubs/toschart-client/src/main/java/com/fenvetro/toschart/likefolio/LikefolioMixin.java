// Stand-in for the chart engine (com.fenvetro.toschart): the social sentiment study on the chart
// areas, with its context menu items.
package com.fenvetro.toschart.likefolio;

import com.fenvetro.toschart.contextmenu.ContextMenuProvider;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

/**
 * @param <L> the look and feel
 */
public class LikefolioMixin<L>
        implements SubgraphMixin<ThinkscriptIndicatorModel, L>, ContextMenuProvider<ThinkscriptIndicatorModel, L> {
    private final LikefolioModel model;

    public LikefolioMixin(LikefolioModel model) {
        this.model = model;
    }
}
