/*
 * Maps each slider part to a palette key: track, thumb, highlight, value labels and the tooltip's
 * background, outline, text, inactive text and shadow. Every color is looked up on each call. Only
 * the tooltip shadow opacity is a constant, not a palette value.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SliderColorScheme;

import java.awt.Color;

public class BrightSliderColorScheme implements SliderColorScheme {

    protected final ColorPalette colorPalette;

    public BrightSliderColorScheme(ColorPalette colorPalette)
    {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getTrackColor() {
        return colorPalette.getColor(ColorKey.B_204);
    }

    @Override
    public Color getThumbColor() {
        return colorPalette.getColor(ColorKey.B_209);
    }

    @Override
    public Color getHighlightColor() {
        return colorPalette.getColor(ColorKey.B_211);
    }

    @Override
    public Color getTooltipBackgroundColor() {
        // Same key as the tooltip outline but passed with 0.9f, so the fill and its outline share
        // a hue.
        return colorPalette.getColor(ColorKey.B_234, 0.9f);
    }

    @Override
    public Color getTooltipOutlineColor() {
        return colorPalette.getColor(ColorKey.B_234);
    }

    @Override
    public Color getTooltipTextColor() {
        // Tooltip text uses B_201 and inactive tooltip text uses B_206, so only the text key
        // changes between the two states.
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getTooltipShadowColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }

    @Override
    public float getTooltipShadowInitialOpacity() {
        // A fixed constant, independent of the palette. Changing it affects every slider tooltip
        // shadow.
        return 0.1f;
    }

    @Override
    public Color getLabelColor() {
        return colorPalette.getColor(ColorKey.B_205);
    }

    @Override
    public Color getTooltipInactiveTextColor() {
        return colorPalette.getColor(ColorKey.B_206);
    }
}
