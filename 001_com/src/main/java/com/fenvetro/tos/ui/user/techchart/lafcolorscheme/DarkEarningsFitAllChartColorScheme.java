/*
 * Provides dark colors for the earnings fit-all chart. Regular rows alternate D_141 (odd) and
 * D_155 (even), and upcoming rows alternate D_108 (odd) and D_161 (even). The highlight, scale
 * line and common background keys match DarkEarningsCompareChartColorScheme. Labels use D_142 and
 * switch to D_113 when highlighted.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class DarkEarningsFitAllChartColorScheme implements EarningsFitAllChartColorScheme {

    private final ColorPalette colorPalette;

    public DarkEarningsFitAllChartColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundOdd() {
        return colorPalette.getColor(ColorKey.D_141);
    }

    @Override
    public Color getBackgroundEven() {
        return colorPalette.getColor(ColorKey.D_155);
    }

    /**
     * Upcoming rows get their own odd/even pair, so they stand apart from the D_141/D_155 regular
     * rows.
     */
    @Override
    public Color getUpcomingBackgroundOdd() {
        return colorPalette.getColor(ColorKey.D_108);
    }

    @Override
    public Color getUpcomingBackgroundEven() {
        return colorPalette.getColor(ColorKey.D_161);
    }

    @Override
    public Color getHighlightColor() {
        return colorPalette.getColor(ColorKey.D_102, 0.2f);
    }

    @Override
    public Color getScaleLinesColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }

    @Override
    public Color getLabelForeground() {
        return colorPalette.getColor(ColorKey.D_142);
    }

    @Override
    public Color getHighlightedLabelForeground() {
        return colorPalette.getColor(ColorKey.D_113);
    }

    @Override
    public Color getCommonBackground() {
        return colorPalette.getColor(ColorKey.D_101);
    }
}
