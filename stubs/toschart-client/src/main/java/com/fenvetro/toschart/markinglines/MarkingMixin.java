// Stand-in for the chart engine (com.fenvetro.toschart): the marking lines of a chart area.
package com.fenvetro.toschart.markinglines;

import com.fenvetro.toschart.core.settings.MarkingLinesSettings;

public class MarkingMixin<M, L> implements com.fenvetro.toschart.facade.mixins.SubgraphMixin<M, L> {
    private final MarkingLinesSettings settings;

    public MarkingMixin(MarkingLinesSettings settings) {
        this.settings = settings;
    }

    public MarkingLinesSettings getSettings() {
        return settings;
    }
}
