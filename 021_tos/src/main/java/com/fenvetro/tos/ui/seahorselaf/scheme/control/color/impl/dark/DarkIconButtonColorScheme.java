/*
 * Colours icon buttons in the dark scheme. It gives separate foreground values for the normal,
 * hover, pressed, focused and disabled states, plus a parallel set for the icon itself. The icon
 * colours mostly reuse two keys: D_102 when unfocused and D_111 when focused. The lookup's second
 * argument steps up from idle to hover, and pressed uses the one-argument call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;

import java.awt.Color;

/**
 * Button color scheme for icon buttons.
 */
public class DarkIconButtonColorScheme extends AbstractButtonColorScheme {

    /**
     * Only the palette and the focus scheme go to the superclass; no border or inner-glow scheme
     * is passed.
     */
    public DarkIconButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme) {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_132);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_127);
    }

    @Override
    public Color getButtonForegroundHoverColor() {
        return colorPalette.getColor(ColorKey.D_113);
    }

    @Override
    public Color getButtonForegroundPressedColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    /**
     * Focused foregrounds use three different keys: D_133 at rest, D_111 on hover and D_148 when
     * pressed.
     */
    @Override
    public Color getButtonFocusedForegroundColor() {
        return colorPalette.getColor(ColorKey.D_133);
    }

    @Override
    public Color getButtonFocusedForegroundHoverColor() {
        return colorPalette.getColor(ColorKey.D_111);
    }

    @Override
    public Color getButtonFocusedForegroundPressedColor() {
        return colorPalette.getColor(ColorKey.D_148);
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        return colorPalette.getColor(ColorKey.D_116);
    }

    /**
     * Unfocused icons step through D_102 with 0.4f, then 0.7f on hover, then the one-argument call
     * when pressed.
     */
    @Override
    public Color getIconColor() {
        return colorPalette.getColor(ColorKey.D_102, 0.4f);
    }

    @Override
    public Color getIconHoverColor() {
        return colorPalette.getColor(ColorKey.D_102, 0.7f);
    }

    @Override
    public Color getIconPressedColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    /**
     * Focused icons follow the same pattern on D_111: 0.8f, then 0.9f on hover, then the
     * one-argument call when pressed.
     */
    @Override
    public Color getIconFocusedColor() {
        return colorPalette.getColor(ColorKey.D_111, 0.8f);
    }

    @Override
    public Color getIconFocusedHoverColor() {
        return colorPalette.getColor(ColorKey.D_111, 0.9f);
    }

    @Override
    public Color getIconFocusedPressedColor() {
        return colorPalette.getColor(ColorKey.D_111);
    }

    /**
     * A disabled icon uses D_102 with 0.2f, half of the idle icon's 0.4f.
     */
    @Override
    public Color getIconDisabledColor() {
        return colorPalette.getColor(ColorKey.D_102, 0.2f);
    }
}
