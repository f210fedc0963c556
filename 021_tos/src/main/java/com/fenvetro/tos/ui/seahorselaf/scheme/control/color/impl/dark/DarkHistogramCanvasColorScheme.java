/*
 * Maps each part of a histogram canvas to a dark palette key: the grid, bars, bars inside a frame,
 * the frame, a highlighted frame and the frame's fill. Each getter queries the stored palette on
 * every call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.HistogramCanvasColorScheme;

import java.awt.Color;

public class DarkHistogramCanvasColorScheme implements HistogramCanvasColorScheme {

    protected final ColorPalette colorPalette;

    public DarkHistogramCanvasColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getGridColor() {
        return colorPalette.getColor(ColorKey.D_104);
    }

    @Override
    public Color getBarColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }

    /**
     * Bars inside a frame get their own key, D_113, apart from the plain bar key D_103.
     */
    @Override
    public Color getBarInFrameColor() {
        return colorPalette.getColor(ColorKey.D_113);
    }

    @Override
    public Color getFrameColor() {
        return colorPalette.getColor(ColorKey.D_111);
    }

    /**
     * A highlighted frame uses D_148 instead of the normal frame's D_111.
     */
    @Override
    public Color getHighlightedFrameColor() {
        return colorPalette.getColor(ColorKey.D_148);
    }

    @Override
    public Color getFrameBodyColor() {
        // This is the only getter here that uses the two-argument lookup, passing 0.25f with key
        // D_133.
        return colorPalette.getColor(ColorKey.D_133, 0.25f);
    }
}
