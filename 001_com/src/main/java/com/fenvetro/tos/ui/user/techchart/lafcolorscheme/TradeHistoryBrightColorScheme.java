/*
 * Bright-theme trade history colours: each role maps to a fixed B_ palette key, and the colour is
 * looked up in the given palette on every call. Buy arrow starts reuse the buy background key
 * B_225 and sell arrow starts reuse B_224; the sell arrow finish shares B_247 with the sell
 * highlight, while the buy arrow finish B_220 differs from the buy highlight B_216.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class TradeHistoryBrightColorScheme implements TradeHistoryColorScheme {

    private final ColorPalette colorPalette;

    public TradeHistoryBrightColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getFontColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getBuyBackgroundColor() {
        return colorPalette.getColor(B_225);
    }

    @Override
    public Color getSellBackgroundColor() {
        return colorPalette.getColor(B_224);
    }

    @Override
    public Color getBuyHighlightColor() {
        return colorPalette.getColor(B_216);
    }

    @Override
    public Color getSellHighlightColor() {
        return colorPalette.getColor(B_247);
    }

    @Override
    public Color getBuyArrowStartColor() {
        return colorPalette.getColor(B_225);
    }

    @Override
    public Color getSellArrowStartColor() {
        return colorPalette.getColor(B_224);
    }

    /**
     * B_220 appears only here, so the buy arrow ends on a colour of its own rather than the buy
     * highlight.
     */
    @Override
    public Color getBuyArrowFinishColor() {
        return colorPalette.getColor(B_220);
    }

    @Override
    public Color getSellArrowFinishColor() {
        return colorPalette.getColor(B_247);
    }
}
