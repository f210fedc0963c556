/*
 * Maps each part of the slider (track, thumb, highlight, value labels and the tooltip with its
 * outline, text and shadow) to a palette key. It also fixes the tooltip shadow's starting opacity
 * as a constant.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SliderColorScheme;

import java.awt.Color;

public class DarkSliderColorScheme implements SliderColorScheme {

    protected final ColorPalette colorPalette;

    public DarkSliderColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getTrackColor() {
        // The track and the labels (getLabelColor) share D_106.
        return colorPalette.getColor(ColorKey.D_106);
    }

    @Override
    public Color getThumbColor() {
        return colorPalette.getColor(ColorKey.D_111);
    }

    @Override
    public Color getHighlightColor() {
        return colorPalette.getColor(ColorKey.D_148);
    }

    @Override
    public Color getTooltipBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_134);
    }

    @Override
    public Color getTooltipOutlineColor() {
        return colorPalette.getColor(ColorKey.D_110);
    }

    @Override
    public Color getTooltipTextColor() {
        // Active tooltip text uses D_102. Inactive text uses D_107 instead.
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getTooltipShadowColor() {
        // Same key as DarkShadowBorderColorScheme's shadow.
        return colorPalette.getColor(ColorKey.D_101);
    }

    @Override
    public float getTooltipShadowInitialOpacity() {
        // A constant 0.5f that does not depend on the palette. It matches the shadow border
        // scheme's default.
        return 0.5f;
    }

    @Override
    public Color getLabelColor() {
        return colorPalette.getColor(ColorKey.D_106);
    }

    @Override
    public Color getTooltipInactiveTextColor() {
        return colorPalette.getColor(ColorKey.D_107);
    }

}
