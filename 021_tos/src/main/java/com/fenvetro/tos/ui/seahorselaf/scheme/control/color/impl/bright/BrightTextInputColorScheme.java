/*
 * Maps the bright palette onto plain text inputs and passes the focus, border and right-icon
 * button schemes unchanged to AbstractTextInputColorScheme. Subclasses in this package replace
 * single getters, such as the background, and inherit the rest. Each getter looks its key up in
 * the palette when called, and nothing is cached here.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractTextInputColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightTextInputColorScheme extends AbstractTextInputColorScheme {

    public BrightTextInputColorScheme(final ColorPalette colorPalette, final FocusColorScheme focusColorScheme,
                                      final BorderColorScheme borderColorScheme, final ButtonColorScheme rightIconButtonColorScheme) {
        super(colorPalette, focusColorScheme, borderColorScheme, rightIconButtonColorScheme);
    }

    public Color getTextInputForeground() {
        return colorPalette.getColor(B_277);
    }

    /**
     * Shares key B_275 with the placeholder getter below, so edit both if disabled and placeholder
     * text should stay alike.
     */
    public Color getTextInputDisabledForeground() {
        return colorPalette.getColor(B_275);
    }

    public Color getTextInputPlaceholderForeground() {
        return colorPalette.getColor(B_275);
    }

    @Override
    public Color getTextInputBackground() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getTextInputDisabledBackground() {
        return colorPalette.getColor(B_212);
    }

    /**
     * The selection highlight is B_211, and the selected text uses B_201, the same key as the
     * normal background.
     */
    public Color getTextInputSelectionColor() {
        return colorPalette.getColor(B_211);
    }

    public Color getTextInputTextSelectionColor() {
        return colorPalette.getColor(B_201);
    }

}
