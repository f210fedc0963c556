/*
 * Assigns buy, sell and mixed grouping colors to palette keys ColorKey.B_225, ColorKey.B_222 and
 * ColorKey.B_210, looked up on every call. The palette field is protected and therefore readable
 * by subclasses.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.user.techchart.GroupingColorScheme;

import java.awt.Color;

public class BrightGroupingColorScheme implements GroupingColorScheme {
    protected final ColorPalette colorPalette;

    public BrightGroupingColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBuyGroupingColor() {
        return colorPalette.getColor(ColorKey.B_225);
    }

    @Override
    public Color getSellGroupingColor() {
        return colorPalette.getColor(ColorKey.B_222);
    }

    @Override
    public Color getMixedGroupingColor() {
        return colorPalette.getColor(ColorKey.B_210);
    }
}
