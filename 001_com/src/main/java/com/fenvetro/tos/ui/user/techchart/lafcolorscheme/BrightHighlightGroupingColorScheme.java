/*
 * Implements the same grouping interface as the regular bright scheme but maps buy, sell and mixed
 * groups to ColorKey.B_216, ColorKey.B_224 and ColorKey.B_240 instead. Each color is read from the
 * palette on every call, and the protected palette field is open to subclasses.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.user.techchart.GroupingColorScheme;

import java.awt.Color;

public class BrightHighlightGroupingColorScheme implements GroupingColorScheme {
    protected final ColorPalette colorPalette;

    public BrightHighlightGroupingColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBuyGroupingColor() {
        return colorPalette.getColor(ColorKey.B_216);
    }

    @Override
    public Color getSellGroupingColor() {
        return colorPalette.getColor(ColorKey.B_224);
    }

    @Override
    public Color getMixedGroupingColor() {
        return colorPalette.getColor(ColorKey.B_240);
    }
}
