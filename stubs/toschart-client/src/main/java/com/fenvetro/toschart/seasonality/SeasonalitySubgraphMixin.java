// Stand-in for the chart engine (com.fenvetro.toschart): the seasonality chart area, which lays the
// years of a symbol over each other.
package com.fenvetro.toschart.seasonality;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.settings.SeasonalityMixinSettings;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;

public class SeasonalitySubgraphMixin implements SubgraphMixin<SeasonalityIndicatorModel, ChartLookAndFeel> {
    private final SeasonalityMixinSettings settings;
    private final ChartData chartData;
    private final ChartContext context;

    public SeasonalitySubgraphMixin(SeasonalityMixinSettings settings, ChartData chartData, ChartContext context) {
        this.settings = settings;
        this.chartData = chartData;
        this.context = context;
    }
}
