/*
 * Describes the colors a chart theme supplies for its plot area, grid, axes, header texts and
 * labels, and for rising, falling and unchanged values, together with a related palette scheme.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;

public interface TvChartDefaultColorScheme {
    Color getPlotColor();
    Color getPlotBackgroundColor();
    Color getGridColor();
    Color getMarkColor();



    Color getAxisBackgroundColor();

    Color getHeaderBackgroundColor();
    Color getHeaderBorderColor();
    Color getSymbolColor();
    Color getSymbolDescColor();
    Color getTimeFrameColor();
    Color getLabelColor();
    Color getUpColor();
    Color getDownColor();
    Color getNeutralColor();

    PaletteColorScheme getPaletteColorScheme();
}
