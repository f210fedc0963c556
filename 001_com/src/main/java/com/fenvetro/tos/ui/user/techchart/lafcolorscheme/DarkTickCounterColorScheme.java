/*
 * Supplies the tick counter's background, border, digit and text colors for the regular and hover
 * states, fetching each from the palette on every call.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.toschart.control.tickcounter.laf.TickCounterLookAndFeel;

import java.awt.Color;

public class DarkTickCounterColorScheme implements TickCounterLookAndFeel {

    private final ColorPalette colorPalette;

    public DarkTickCounterColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    public Color getTickCounterRegularBackground() {
        return colorPalette.getColor(ColorKey.D_141);
    }

    public Color getTickCounterHoverBackground() {
        return colorPalette.getColor(ColorKey.D_105);
    }

    public Color getTickCounterRegularBorderColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }

    /**
     * The hover border shares D_103 with the regular border, so hovering changes background,
     * digits and text but leaves the border unchanged.
     */
    public Color getTickCounterHoverBorderColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }

    public Color getTickCounterRegularDigitColor() {
        return colorPalette.getColor(ColorKey.D_113);
    }

    /**
     * Hover digits and hover text both use D_102, while their regular states use D_113 and D_116.
     */
    public Color getTickCounterHoverDigitColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    public Color getTickCounterRegularTextColor() {
        return colorPalette.getColor(ColorKey.D_116);
    }

    public Color getTickCounterHoverTextColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }
}
