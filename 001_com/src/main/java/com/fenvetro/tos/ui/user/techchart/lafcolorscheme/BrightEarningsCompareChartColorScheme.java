/*
 * Supplies earnings comparison chart colors from fixed palette keys, fetched on each call. The
 * even background uses ColorKey.B_201 and the odd background uses ColorKey.B_252.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightEarningsCompareChartColorScheme  implements EarningsCompareChartColorScheme {
    private final ColorPalette colorPalette;

    public BrightEarningsCompareChartColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }


    @Override
    public Color getBackgroundEven() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getBackgroundOdd() {
        return colorPalette.getColor(ColorKey.B_252);
    }

    /**
     * The highlight is ColorKey.B_202 passed through getColor with a 0.07F factor, not the plain
     * key lookup.
     */
    @Override
    public Color getHighlightColor() {
        return colorPalette.getColor(ColorKey.B_202, 0.07F);
    }

    @Override
    public Color getScaleLinesColor() {
        return colorPalette.getColor(ColorKey.B_205);
    }

    @Override
    public Color getCommonBackground() {
        return colorPalette.getColor(ColorKey.B_212);
    }
}
