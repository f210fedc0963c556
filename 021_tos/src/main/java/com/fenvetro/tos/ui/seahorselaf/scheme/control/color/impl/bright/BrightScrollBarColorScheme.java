/*
 * Colors the scroll bar buttons, thumb, arrow icons and track in the bright theme, reading the
 * palette on every call. Buttons and thumb share keys for their active states: rollover is B_205
 * and pressed is B_204 for both.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ScrollBarColorScheme;

import java.awt.Color;

public class BrightScrollBarColorScheme implements ScrollBarColorScheme {

    protected final ColorPalette colorPalette;

    public BrightScrollBarColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getButtonColor() {
        return colorPalette.getColor(B_212);
    }

    @Override
    public Color getButtonRolloverColor() {
        return colorPalette.getColor(B_205);
    }

    @Override
    public Color getButtonPressedColor() {
        return colorPalette.getColor(B_204);
    }

    /**
     * Disabled buttons look the same as normal ones, since both use B_212.
     */
    @Override
    public Color getButtonDisabledColor() {
        return colorPalette.getColor(B_212);
    }

    /**
     * The resting thumb uses B_205 with a float argument of 0.8f, and rollover uses plain B_205,
     * so only that argument separates the two.
     */
    @Override
    public Color getThumbColor() {
        return colorPalette.getColor(B_205, 0.8f);
    }

    @Override
    public Color getThumbRolloverColor() {
        return colorPalette.getColor(B_205);
    }

    @Override
    public Color getThumbPressedColor() {
        return colorPalette.getColor(B_204);
    }

    @Override
    public Color getIconColor() {
        return colorPalette.getColor(B_275);
    }

    @Override
    public Color getIconRolloverColor() {
        return colorPalette.getColor(B_277);
    }

    /**
     * Rollover and pressed icons both use B_277, so pressing brings no further change to the icon.
     */
    @Override
    public Color getIconPressedColor() {
        return colorPalette.getColor(B_277);
    }

    @Override
    public Color getIconDisabledColor() {
        return colorPalette.getColor(B_204);
    }

    @Override
    public Color getTrackColor() {
        return colorPalette.getColor(B_236);
    }

    /**
     * The track is B_236 whether the scroll bar is enabled or disabled.
     */
    @Override
    public Color getTrackDisabledColor() {
        return colorPalette.getColor(B_236);
    }
}
