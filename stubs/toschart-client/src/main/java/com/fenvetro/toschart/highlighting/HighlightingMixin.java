// Stand-in for the chart engine (com.fenvetro.toschart): the highlighting of extended hours.
package com.fenvetro.toschart.highlighting;

import com.fenvetro.toschart.highlighting.model.HighLightningSettings;

public class HighlightingMixin<M, L> implements com.fenvetro.toschart.facade.mixins.SubgraphMixin<M, L> {
    private final HighLightningSettings settings;

    public HighlightingMixin(HighLightningSettings settings) {
        this.settings = settings;
    }

    public HighLightningSettings getSettings() {
        return settings;
    }
}
