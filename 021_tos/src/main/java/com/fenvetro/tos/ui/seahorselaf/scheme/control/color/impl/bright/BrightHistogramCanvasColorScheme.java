/*
 * Supplies histogram canvas colors by looking up a fixed palette key on each call. Nothing is
 * cached, and the palette is the only state.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.HistogramCanvasColorScheme;

import java.awt.Color;

public class BrightHistogramCanvasColorScheme implements HistogramCanvasColorScheme {

    protected final ColorPalette colorPalette;

    public BrightHistogramCanvasColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getGridColor() {
        return colorPalette.getColor(ColorKey.B_207);
    }

    @Override
    public Color getBarColor() {
        return colorPalette.getColor(ColorKey.B_206);
    }

    @Override
    public Color getBarInFrameColor() {
        return colorPalette.getColor(ColorKey.B_210);
    }

    @Override
    public Color getFrameColor() {
        return colorPalette.getColor(ColorKey.B_209);
    }

    @Override
    public Color getHighlightedFrameColor() {
        return colorPalette.getColor(ColorKey.B_211);
    }

    @Override
    public Color getFrameBodyColor() {
        // Uses B_210, the same key as bars inside the frame, with a 0.15f factor, so the frame
        // body is tied to that bar color and changing the key moves both.
        return colorPalette.getColor(ColorKey.B_210, 0.15f);
    }
}
