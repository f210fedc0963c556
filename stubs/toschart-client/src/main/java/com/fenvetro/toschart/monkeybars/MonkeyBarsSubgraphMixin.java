// Stand-in for the chart engine (com.fenvetro.toschart): the Monkey Bars on the chart areas.
package com.fenvetro.toschart.monkeybars;

import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsSettings;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;

public class MonkeyBarsSubgraphMixin
        implements SubgraphMixin<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>,
        ChartLookAndFeel> {
    private final MonkeyBarsSettings settings;

    public MonkeyBarsSubgraphMixin(MonkeyBarsSettings settings) {
        this.settings = settings;
    }
}
