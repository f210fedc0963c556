/*
 * Provides the default chart colors from the palette plus a palette-key scheme; every color getter
 * reads the palette on each call, and several roles share a key.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class DarkTvChartDefaultColorScheme implements TvChartDefaultColorScheme {

    /**
     * A new scheme is made per instance, but it returns only shared static arrays, so all
     * instances hand out the same key arrays.
     */
    private final PaletteColorScheme paletteColorScheme = new DarkPaletteColorScheme();
    /**
     * The field is package-private and final, so classes in this package can read the palette this
     * scheme was built with.
     */
    final ColorPalette colorPalette;

    public DarkTvChartDefaultColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getPlotColor() {
        return colorPalette.getColor(ColorKey.D_152);
    }

    @Override
    public Color getPlotBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_141);
    }

    @Override
    public Color getGridColor() {
        // D_140 serves the grid, marks and time frame, and D_101 serves the axis and header
        // backgrounds.
        return colorPalette.getColor(ColorKey.D_140);
    }

    @Override
    public Color getMarkColor() {
        return colorPalette.getColor(ColorKey.D_140);
    }

    @Override
    public Color getAxisBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_101);
    }

    @Override
    public Color getHeaderBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_101);
    }

    @Override
    public Color getHeaderBorderColor() {
        return colorPalette.getColor(ColorKey.D_126);
    }

    @Override
    public Color getSymbolColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getSymbolDescColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getTimeFrameColor() {
        return colorPalette.getColor(ColorKey.D_140);
    }

    @Override
    public Color getLabelColor() {
        return colorPalette.getColor(ColorKey.D_126);
    }

    @Override
    public Color getUpColor() {
        // Up and down use D_119 and D_137, not the price keys that the pattern wizard scheme uses
        // for candles; neutral matches the plot color D_152.
        return colorPalette.getColor(ColorKey.D_119);
    }

    @Override
    public Color getDownColor() {
        return colorPalette.getColor(ColorKey.D_137);
    }

    @Override
    public Color getNeutralColor() {
        return colorPalette.getColor(ColorKey.D_152);
    }

    @Override
    public PaletteColorScheme getPaletteColorScheme() {
        return paletteColorScheme;
    }

}
