/*
 * Colors for a green button. The abstract button parent receives the focus and border schemes, and
 * these getters supply the fill for the rest, hover and pressed states and the text colors. Each
 * getter reads a fixed palette key on every call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;

import java.awt.Color;

public class BrightGreenButtonColorScheme extends AbstractButtonColorScheme {

    public BrightGreenButtonColorScheme(ColorPalette colorPalette,
                                        FocusColorScheme focusColorScheme,
                                        BorderColorScheme borderColorScheme) {
        super(colorPalette, focusColorScheme, borderColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        // Rest, hover and pressed fills use three separate keys, B_217, B_218 and B_219, with no
        // extra factor, so each state is tuned by its own palette entry.
        return colorPalette.getColor(ColorKey.B_217);
    }

    public Color getButtonBackgroundHoverColor() {
        return colorPalette.getColor(ColorKey.B_218);
    }

    public Color getButtonBackgroundPressedColor() {
        return colorPalette.getColor(ColorKey.B_219);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        return colorPalette.getColor(ColorKey.B_278);
    }

}
