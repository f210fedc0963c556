// Stand-in for the chart engine (com.fenvetro.toschart): the expanded Monkey Bars on the chart
// areas.
package com.fenvetro.toschart.monkeybarsexp;

import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.monkeybarsexp.model.MonkeyBarsExpandedSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

public class MonkeyBarsExpandedSubgraphMixin implements SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> {
    private final MonkeyBarsExpandedSettings settings;

    public MonkeyBarsExpandedSubgraphMixin(MonkeyBarsExpandedSettings settings) {
        this.settings = settings;
    }
}
