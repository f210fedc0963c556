// Stand-in for the chart engine (com.fenvetro.toschart): the colors of the seasonality chart.
package com.fenvetro.toschart.seasonality.laf;

import java.awt.Color;

public interface SeasonalityLaf {
    /**
     * The backgrounds the months take in turn.
     */
    Color[] getSeasonalityBackgroundColors();

    Color getHighlightingColor();
}
