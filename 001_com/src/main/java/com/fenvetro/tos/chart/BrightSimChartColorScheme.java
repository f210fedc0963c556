/*
 * Supplies the bright-theme chart colours by looking up a fixed palette key for each role on every
 * call, without caching. Several roles share a key: grid text and resizer, vertical and horizontal
 * grid lines, and fixed grid and zero colour each use one colour.
 */
package com.fenvetro.tos.chart;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Chart color scheme for bright theme
 */
public class BrightSimChartColorScheme implements SimChartColorScheme {

    private final ColorPalette colorPalette;

    /**
     * The palette must not be null, or the first getter call throws NullPointerException.
     */
    public BrightSimChartColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getGridTextColor() {
        return colorPalette.getColor(ColorKey.B_206);
    }

    @Override
    public Color getVertGridLineColor() {
        return colorPalette.getColor(ColorKey.B_204);
    }

    @Override
    public Color getHorzGridLineColor() {
        return colorPalette.getColor(ColorKey.B_204);
    }

    @Override
    public Color getFixedGridColor() {
        return colorPalette.getColor(ColorKey.B_205);
    }

    @Override
    public Color getResizerColor() {
        return colorPalette.getColor(ColorKey.B_206);
    }

    @Override
    public Color getExpirationLineColor() {
        return colorPalette.getColor(ColorKey.B_234);
    }

    @Override
    public Color getZeroColor() {
        return colorPalette.getColor(ColorKey.B_205);
    }
}
