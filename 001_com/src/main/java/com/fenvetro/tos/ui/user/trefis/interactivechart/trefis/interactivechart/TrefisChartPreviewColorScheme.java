/*
 * Holds a color palette and five color keys, for background, historical, projected, and
 * user-modified negative and positive values. Each getter resolves its key through the palette
 * when called. The palette field is protected so the full-chart subclass can resolve its extra
 * keys the same way.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.interactivechart;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

class TrefisChartPreviewColorScheme {
    protected final ColorPalette colorPalette;
    private final ColorKey background;
    private final ColorKey historical;
    private final ColorKey projected;
    private final ColorKey userModifiedNegative;
    private final ColorKey userModifiedPositive;

    /**
     * All five keys share one type, so only the argument order decides which color goes where.
     */
    TrefisChartPreviewColorScheme(
        ColorPalette colorPalette,
        ColorKey background,
        ColorKey historical,
        ColorKey projected,
        ColorKey userModifiedNegative,
        ColorKey userModifiedPositive)
    {
        this.colorPalette = colorPalette;
        this.background = background;
        this.historical = historical;
        this.projected = projected;
        this.userModifiedNegative = userModifiedNegative;
        this.userModifiedPositive = userModifiedPositive;
    }

    Color getBackgroundColor() {
        return colorPalette.getColor(background);
    }

    Color getHistoricalColor() {
        return colorPalette.getColor(historical);
    }

    Color getProjectedColor() {
        return colorPalette.getColor(projected);
    }

    Color getUserModifiedNegativeColor() {
        return colorPalette.getColor(userModifiedNegative);
    }

    Color getUserModifiedPositiveColor() {
        return colorPalette.getColor(userModifiedPositive);
    }
}
