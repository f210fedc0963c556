/*
 * Implements GroupingColorScheme with a second set of dark keys, distinct from those in
 * DarkGroupingColorScheme: D_118 for buy, D_123 for sell and D_148 for mixed.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.user.techchart.GroupingColorScheme;

import java.awt.Color;

public class DarkHighlightGroupingColorScheme implements GroupingColorScheme {

    /**
     * Protected so subclasses can look up extra keys from the same palette.
     */
    protected final ColorPalette colorPalette;

    public DarkHighlightGroupingColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBuyGroupingColor() {
        return colorPalette.getColor(ColorKey.D_118);
    }

    @Override
    public Color getSellGroupingColor() {
        return colorPalette.getColor(ColorKey.D_123);
    }

    @Override
    public Color getMixedGroupingColor() {
        return colorPalette.getColor(ColorKey.D_148);
    }
}
