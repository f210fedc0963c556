/*
 * Maps each part and state of a scroll bar (buttons, thumb, icons and track) to a color looked up
 * in the palette given at construction. No color is cached: every getter asks the palette again on
 * each call. Several states share one key, so changing one mapping can leave its siblings
 * unchanged. For example, the idle button, the disabled button, the track and the disabled track
 * all read D_183.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ScrollBarColorScheme;

import java.awt.Color;

public class DarkScrollBarColorScheme implements ScrollBarColorScheme {

    /**
     * Every getter reads this palette, and subclasses such as DarkSmartScrollBarColorScheme read
     * it too, which is why it is protected.
     */
    protected final ColorPalette colorPalette;

    public DarkScrollBarColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    // buttons

    @Override
    public Color getButtonColor() {
        return colorPalette.getColor(ColorKey.D_183);
    }

    @Override
    public Color getButtonRolloverColor() {
        return colorPalette.getColor(ColorKey.D_109);
    }

    @Override
    public Color getButtonPressedColor() {
        return colorPalette.getColor(ColorKey.D_105);
    }

    @Override
    public Color getButtonDisabledColor() {
        // Reuses the idle button key, so a disabled button is drawn in the same color as an
        // enabled idle one.
        return colorPalette.getColor(ColorKey.D_183);
    }

    // thumb

    @Override
    public Color getThumbColor() {
        // Uses the same key as the rollover thumb but passes the float 0.8f, so only that argument
        // sets the idle thumb apart from the hovered one.
        return colorPalette.getColor(ColorKey.D_109, 0.8f);
    }

    @Override
    public Color getThumbRolloverColor() {
        return colorPalette.getColor(ColorKey.D_109);
    }

    @Override
    public Color getThumbPressedColor() {
        return colorPalette.getColor(ColorKey.D_105);
    }

    // icons

    @Override
    public Color getIconColor() {
        return colorPalette.getColor(ColorKey.D_116);
    }

    @Override
    public Color getIconRolloverColor() {
        return colorPalette.getColor(ColorKey.D_180);
    }

    @Override
    public Color getIconPressedColor() {
        // Pressed and rollover icons share D_180.
        return colorPalette.getColor(ColorKey.D_180);
    }

    @Override
    public Color getIconDisabledColor() {
        return colorPalette.getColor(ColorKey.D_109);
    }

    // track

    @Override
    public Color  getTrackColor() {
        return colorPalette.getColor(ColorKey.D_183);
    }

    @Override
    public Color getTrackDisabledColor() {
        return colorPalette.getColor(ColorKey.D_183);
    }

}
