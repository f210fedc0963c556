/*
 * Supplies earnings fit-all chart colors from fixed palette keys. The even and odd backgrounds,
 * highlight, scale lines and common background use the same keys as the bright comparison chart
 * scheme. This class adds upcoming backgrounds and label colors.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightEarningsFitAllChartColorScheme  implements EarningsFitAllChartColorScheme {
    private final ColorPalette colorPalette;

    public BrightEarningsFitAllChartColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundOdd() {
        return colorPalette.getColor(ColorKey.B_252);
    }

    @Override
    public Color getBackgroundEven() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    /**
     * Upcoming backgrounds shift the alternation: odd uses ColorKey.B_236, and even uses
     * ColorKey.B_252, the key the regular odd background uses.
     */
    @Override
    public Color getUpcomingBackgroundOdd() {
        return colorPalette.getColor(ColorKey.B_236);
    }

    @Override
    public Color getUpcomingBackgroundEven() {
        return colorPalette.getColor(ColorKey.B_252);
    }

    @Override
    public Color getHighlightColor() {
        return colorPalette.getColor(ColorKey.B_202, 0.07F);
    }

    @Override
    public Color getScaleLinesColor() {
        return colorPalette.getColor(ColorKey.B_205);
    }

    /**
     * Labels use ColorKey.B_206 and switch to ColorKey.B_203 when highlighted.
     */
    @Override
    public Color getLabelForeground() {
        return colorPalette.getColor(ColorKey.B_206);
    }

    @Override
    public Color getHighlightedLabelForeground() {
        return colorPalette.getColor(ColorKey.B_203);
    }

    @Override
    public Color getCommonBackground() {
        return colorPalette.getColor(ColorKey.B_212);
    }
}
