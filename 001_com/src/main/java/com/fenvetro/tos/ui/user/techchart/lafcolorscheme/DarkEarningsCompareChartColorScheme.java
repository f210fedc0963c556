/*
 * Provides dark colors for the earnings compare chart. Rows alternate between D_155 (even) and
 * D_141 (odd). The highlight is D_102 with 0.2f, scale lines are D_103 and the common background
 * is D_101. Each value is fetched from the palette on every call.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class DarkEarningsCompareChartColorScheme implements EarningsCompareChartColorScheme {


    private final ColorPalette colorPalette;

    public DarkEarningsCompareChartColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundEven() {
        return colorPalette.getColor(ColorKey.D_155);
    }

    @Override
    public Color getBackgroundOdd() {
        return colorPalette.getColor(ColorKey.D_141);
    }

    @Override
    public Color getHighlightColor() {
        // Same key and float as the block separator in DarkClickableListColorScheme.
        return colorPalette.getColor(ColorKey.D_102, 0.2f);
    }

    @Override
    public Color getScaleLinesColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }

    @Override
    public Color getCommonBackground() {
        return colorPalette.getColor(ColorKey.D_101);
    }
}
