/*
 * Error-state text input that inherits every color of the bright text input scheme, including the
 * focus, border and right-icon button schemes, and replaces only the enabled background.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightTextInputErrorColorScheme extends BrightTextInputColorScheme {

    public BrightTextInputErrorColorScheme(final ColorPalette colorPalette, final FocusColorScheme focusColorScheme,
                                           final BorderColorScheme borderColorScheme, final ButtonColorScheme rightIconButtonColorScheme) {
        super(colorPalette, focusColorScheme, borderColorScheme, rightIconButtonColorScheme);
    }

    @Override
    public Color getTextInputBackground() {
        return colorPalette.getColor(B_247);
    }

}
