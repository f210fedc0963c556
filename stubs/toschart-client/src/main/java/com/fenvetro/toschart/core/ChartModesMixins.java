// Stand-in for the chart engine (com.fenvetro.toschart): the features of each mode of a chart.
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

/**
 * The features of the seasonality, regular, Monkey Bars and expanded Monkey Bars modes of a chart.
 *
 * @param <V> the values of the Monkey Bars
 * @param <P> the profile values of the Monkey Bars
 */
public class ChartModesMixins<V, P> {
    private final ChartMixins<SeasonalityIndicatorModel, ?, ChartLookAndFeel> seasonalityMixins;
    private final ChartMixins<ThinkscriptIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> regularMixins;
    private final ChartMixins<MonkeyBarsIndicatorModel<V, P>, ?, ChartLookAndFeel> monkeyBarsMixins;
    private final ChartMixins<ThinkscriptIndicatorModel, ?, ChartLookAndFeel> monkeyBarsExpandedMixins;

    public ChartModesMixins(ChartMixins<SeasonalityIndicatorModel, ?, ChartLookAndFeel> seasonalityMixins,
                            ChartMixins<ThinkscriptIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> regularMixins,
                            ChartMixins<MonkeyBarsIndicatorModel<V, P>, ?, ChartLookAndFeel> monkeyBarsMixins,
                            ChartMixins<ThinkscriptIndicatorModel, ?, ChartLookAndFeel> monkeyBarsExpandedMixins) {
        this.seasonalityMixins = seasonalityMixins;
        this.regularMixins = regularMixins;
        this.monkeyBarsMixins = monkeyBarsMixins;
        this.monkeyBarsExpandedMixins = monkeyBarsExpandedMixins;
    }

    public ChartMixins<SeasonalityIndicatorModel, ?, ChartLookAndFeel> getSeasonalityMixins() {
        return seasonalityMixins;
    }

    public ChartMixins<ThinkscriptIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> getRegularMixins() {
        return regularMixins;
    }

    public ChartMixins<MonkeyBarsIndicatorModel<V, P>, ?, ChartLookAndFeel> getMonkeyBarsMixins() {
        return monkeyBarsMixins;
    }

    public ChartMixins<ThinkscriptIndicatorModel, ?, ChartLookAndFeel> getMonkeyBarsExpandedMixins() {
        return monkeyBarsExpandedMixins;
    }
}
