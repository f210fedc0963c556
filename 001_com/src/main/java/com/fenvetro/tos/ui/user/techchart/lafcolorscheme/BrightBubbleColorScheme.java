/*
 * Maps the two high/low bubble colors to fixed palette keys: ColorKey.B_231 for the background and
 * ColorKey.B_202 for the foreground. Each getter looks its color up on every call instead of
 * storing it.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.toschart.bubbles.laf.BubbleLaf;

import java.awt.Color;

public class BrightBubbleColorScheme implements BubbleLaf {
    private final ColorPalette colorPalette;


    public BrightBubbleColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    public Color getHighLowBubbleBackground() {
        return colorPalette.getColor(ColorKey.B_231);
    }

    public Color getHighLowBubbleForeground() {
        return colorPalette.getColor(ColorKey.B_202);
    }
}
