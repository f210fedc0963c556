/*
 * Adapts the chart's highlighting look-and-feel interface to the tos color scheme. Each call reads
 * the extended-session highlighting color from the scheme given at construction, so the value
 * follows that object.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafColorScheme;
import com.fenvetro.toschart.highlighting.laf.HighlightingLaf;

import java.awt.Color;

public class TosChartHighlightingLaf implements HighlightingLaf {

    private final TosChartLafColorScheme tosChartLafColorScheme;

    public TosChartHighlightingLaf(TosChartLafColorScheme tosChartLafColorScheme) {
        this.tosChartLafColorScheme = tosChartLafColorScheme;
    }

    @Override
    public Color getExtendedSessionHighlightingColor() {
        return tosChartLafColorScheme.getHighlightingColor();
    }
}
