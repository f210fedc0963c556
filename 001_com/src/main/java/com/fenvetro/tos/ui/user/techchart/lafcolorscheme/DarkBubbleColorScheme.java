/*
 * Gives the chart's high/low bubbles their dark-theme colors: D_113 for the background and D_101
 * for the foreground. Both are read from the supplied palette each time a getter runs.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.toschart.bubbles.laf.BubbleLaf;

import java.awt.Color;

public class DarkBubbleColorScheme implements BubbleLaf {

    /**
     * Final and set only in the constructor; both getters depend on it.
     */
    private final ColorPalette colorPalette;

    public DarkBubbleColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getHighLowBubbleBackground() {
        return colorPalette.getColor(ColorKey.D_113);
    }

    @Override
    public Color getHighLowBubbleForeground() {
        return colorPalette.getColor(ColorKey.D_101);
    }
}
