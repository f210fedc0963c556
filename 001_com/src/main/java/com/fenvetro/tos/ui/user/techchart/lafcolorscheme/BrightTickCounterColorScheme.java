/*
 * Gives the bright tick counter's background, border, digit and text colors for a regular and a
 * hover state, with one palette lookup per call.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.toschart.control.tickcounter.laf.TickCounterLookAndFeel;

import java.awt.Color;

public class BrightTickCounterColorScheme
        implements TickCounterLookAndFeel
{
    private final ColorPalette colorPalette;

    public BrightTickCounterColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    /**
     * Hover switches the background from B_212 to B_201.
     */
    public Color getTickCounterRegularBackground() {
        return colorPalette.getColor(ColorKey.B_212);
    }

    public Color getTickCounterHoverBackground() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    /**
     * Regular and hover borders both use B_206, so the border key does not change on hover. Digits
     * and text also share keys, B_203 when regular and B_202 on hover.
     */
    public Color getTickCounterRegularBorderColor() {
        return colorPalette.getColor(ColorKey.B_206);
    }

    public Color getTickCounterHoverBorderColor() {
        return colorPalette.getColor(ColorKey.B_206);
    }

    public Color getTickCounterRegularDigitColor() {
        return colorPalette.getColor(ColorKey.B_203);
    }

    public Color getTickCounterHoverDigitColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }

    public Color getTickCounterRegularTextColor() {
        return colorPalette.getColor(ColorKey.B_203);
    }

    public Color getTickCounterHoverTextColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }

}
