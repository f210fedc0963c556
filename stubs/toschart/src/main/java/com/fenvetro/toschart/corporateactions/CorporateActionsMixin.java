// Stand-in for the chart engine (com.fenvetro.toschart): the marks of corporate actions (splits,
// dividends, earnings, conference calls, videos) on the chart areas, with their context menu items.
package com.fenvetro.toschart.corporateactions;

import com.fenvetro.toschart.contextmenu.ContextMenuProvider;
import com.fenvetro.toschart.core.AnchorKeyProvider;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;

/**
 * @param <M> the model of the chart area
 * @param <L> the look and feel
 */
public class CorporateActionsMixin<M, L> implements SubgraphMixin<M, L>, ContextMenuProvider<M, L> {
    private final CorporateActionsMixinModel settings;
    private final AnchorKeyProvider anchorKeyProvider;

    public CorporateActionsMixin(CorporateActionsMixinModel settings, AnchorKeyProvider anchorKeyProvider) {
        this.settings = settings;
        this.anchorKeyProvider = anchorKeyProvider;
    }
}
