/*
 * Maps buy, sell and mixed grouping to D_136, D_124 and D_133 in the dark palette, reading each on
 * every call.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.user.techchart.GroupingColorScheme;

import java.awt.Color;

public class DarkGroupingColorScheme implements GroupingColorScheme {

    /**
     * Protected so subclasses can read further keys from the same palette.
     */
    protected final ColorPalette colorPalette;

    public DarkGroupingColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBuyGroupingColor() {
        return colorPalette.getColor(ColorKey.D_136);
    }

    @Override
    public Color getSellGroupingColor() {
        return colorPalette.getColor(ColorKey.D_124);
    }

    @Override
    public Color getMixedGroupingColor() {
        return colorPalette.getColor(ColorKey.D_133);
    }
}
