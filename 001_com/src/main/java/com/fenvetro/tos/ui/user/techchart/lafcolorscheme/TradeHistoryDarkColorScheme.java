/*
 * Dark-theme trade history colours, each role looked up by a fixed D_ key in the given palette on
 * every call. Both sides follow one pattern: the arrow starts on its background colour and
 * finishes on its highlight colour, D_120 to D_117 for buy and D_149 to D_159 for sell.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class TradeHistoryDarkColorScheme implements TradeHistoryColorScheme {

    private final ColorPalette colorPalette;

    public TradeHistoryDarkColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getFontColor() {
        return colorPalette.getColor(D_102);
    }

    @Override
    public Color getBuyBackgroundColor() {
        return colorPalette.getColor(D_120);
    }

    @Override
    public Color getSellBackgroundColor() {
        return colorPalette.getColor(D_149);
    }

    @Override
    public Color getBuyHighlightColor() {
        return colorPalette.getColor(D_117);
    }

    @Override
    public Color getSellHighlightColor() {
        return colorPalette.getColor(D_159);
    }

    /**
     * Same key as getBuyBackgroundColor, so changing D_120 there without here would split the
     * arrow start from the background.
     */
    @Override
    public Color getBuyArrowStartColor() {
        return colorPalette.getColor(D_120);
    }

    @Override
    public Color getSellArrowStartColor() {
        return colorPalette.getColor(D_149);
    }

    @Override
    public Color getBuyArrowFinishColor() {
        return colorPalette.getColor(D_117);
    }

    @Override
    public Color getSellArrowFinishColor() {
        return colorPalette.getColor(D_159);
    }

}
