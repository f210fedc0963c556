/*
 * Supplies the bright-variant colors for the default chart look. Each chart element maps to a
 * fixed ColorKey, and the getter reads that key from the ColorPalette passed in at construction.
 * No Color is cached, so each call returns whatever the palette gives at that moment. Several
 * elements share a key: plot and neutral use B_226; grid, mark and time frame use B_230; axis and
 * header backgrounds use B_252.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightTvChartDefaultColorScheme implements TvChartDefaultColorScheme {

    /**
     * Created once per instance and returned as-is by getPaletteColorScheme. Unlike the other
     * getters, it does not come from colorPalette.
     */
    private final PaletteColorScheme paletteColorScheme = new BrightPaletteColorScheme();

    /**
     * Package-private and final. Every Color returned below is read through it, so a null palette
     * would make each getter throw a NullPointerException.
     */
    final ColorPalette colorPalette;

    public BrightTvChartDefaultColorScheme (ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getPlotColor() {
        return  colorPalette.getColor(ColorKey.B_226);
    }

    @Override
    public Color getPlotBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getGridColor() {
        return colorPalette.getColor(ColorKey.B_230);
    }

    @Override
    public Color getMarkColor() {
        return colorPalette.getColor(ColorKey.B_230);
    }

    @Override
    public Color getAxisBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_252);
    }

    @Override
    public Color getHeaderBackgroundColor() {
        return  colorPalette.getColor(ColorKey.B_252);
    }

    @Override
    public Color getHeaderBorderColor() {
        return  colorPalette.getColor(ColorKey.B_208);
    }

    @Override
    public Color getSymbolColor() {
        return  colorPalette.getColor(ColorKey.B_202);
    }

    @Override
    public Color getSymbolDescColor() {
        return  colorPalette.getColor(ColorKey.B_202);
    }

    @Override
    public Color getTimeFrameColor() {
        return colorPalette.getColor(ColorKey.B_230);
    }

    @Override
    public Color getLabelColor() {
        return colorPalette.getColor(ColorKey.B_208);
    }

    /**
     * Up and down use distinct keys, B_228 and B_229, while getNeutralColor reuses the plot key
     * B_226.
     */
    @Override
    public Color getUpColor() {
        return colorPalette.getColor(ColorKey.B_228);
    }

    @Override
    public Color getDownColor() {
        return colorPalette.getColor(ColorKey.B_229);
    }

    @Override
    public Color getNeutralColor() {
        return colorPalette.getColor(ColorKey.B_226);
    }

    @Override
    public PaletteColorScheme getPaletteColorScheme() {
        return paletteColorScheme;
    }
}
