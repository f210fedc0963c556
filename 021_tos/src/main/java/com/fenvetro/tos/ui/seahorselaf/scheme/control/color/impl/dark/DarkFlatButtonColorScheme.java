/*
 * Supplies a dark button's colours for the background, hover, pressed and selected fills, and for
 * the normal, disabled, hover, selected and focused-selected text. Each colour is looked up in the
 * palette held by the superclass on every call, and some use the two-argument lookup with a
 * fractional value.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;

import java.awt.Color;

public class DarkFlatButtonColorScheme extends AbstractButtonColorScheme {
    /**
     * Only the palette and the focus scheme go to the superclass. The green button scheme's
     * constructor also passes border and inner-glow schemes.
     */
    public DarkFlatButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme) {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_132);
    }

    public Color getButtonBackgroundHoverColor() {
        return colorPalette.getColor(ColorKey.D_102, 0.1f);
    }

    public Color getButtonBackgroundPressedColor() {
        return colorPalette.getColor(ColorKey.D_101, 0.3f);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_113);
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        // Makes the same call as the hover background (D_102 with 0.1f), so disabled text and the
        // hover fill come out as the same colour.
        return colorPalette.getColor(ColorKey.D_102, 0.1f);
    }

    @Override
    public Color getButtonForegroundHoverColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    public Color getButtonBackgroundSelectedColor() {
        return colorPalette.getColor(ColorKey.D_102, 0.2f);
    }

    @Override
    public Color getButtonForegroundSelectedColor() {
        // Selected text reuses the plain foreground key D_113. Focused selected text switches to
        // D_102, the key used for hover text.
        return colorPalette.getColor(ColorKey.D_113);
    }

    @Override
    public Color getButtonFocusedForegroundSelectedColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

}
