/*
 * Supplies the dark theme's chart colors, each read from the look-and-feel palette on every call.
 * Several roles share a palette key: grid text and the resize tracker, the vertical and horizontal
 * grid lines, and the fixed grid lines and the zero line. Each pair therefore changes together if
 * the palette changes.
 */
package com.fenvetro.tos.chart;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class DarkSimChartColorScheme implements SimChartColorScheme {

    private final ColorPalette colorPalette;

    public DarkSimChartColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    public Color getGridTextColor() {
        return colorPalette.getColor(ColorKey.D_107);
    }

    public Color getVertGridLineColor() {
        return colorPalette.getColor(ColorKey.D_104);
    }

    public Color getHorzGridLineColor() {
        return colorPalette.getColor(ColorKey.D_104);
    }

    public Color getFixedGridColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }

    public Color getResizerColor() {
        return colorPalette.getColor(ColorKey.D_107);
    }

    public Color getExpirationLineColor() {
        return colorPalette.getColor(ColorKey.D_129);
    }

    public Color getZeroColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }

}
