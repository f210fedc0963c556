/*
 * Adapts a SeasonalityColorScheme to the chart's SeasonalityLaf by forwarding each color request
 * to the scheme given at construction, with nothing cached here, so the values are whatever the
 * scheme returns at call time.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.SeasonalityColorScheme;
import com.fenvetro.toschart.seasonality.laf.SeasonalityLaf;

import java.awt.Color;

public class TosChartSeasonalityLaf implements SeasonalityLaf {

    private final SeasonalityColorScheme seasonalityColorScheme;

    public TosChartSeasonalityLaf(SeasonalityColorScheme seasonalityColorScheme) {
        this.seasonalityColorScheme = seasonalityColorScheme;
    }

    @Override
    public Color[] getSeasonalityBackgroundColors() {
        return seasonalityColorScheme.getBackgroundColors();
    }

    @Override
    public Color getHighlightingColor() {
        return seasonalityColorScheme.getHighlightingColor();
    }
}
