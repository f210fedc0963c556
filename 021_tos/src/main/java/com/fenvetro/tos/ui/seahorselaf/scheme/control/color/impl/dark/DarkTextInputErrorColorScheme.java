/*
 * Marks an input in error by replacing only the enabled background with D_144. Foreground,
 * placeholder, selection and disabled colors are inherited. A disabled input in error therefore
 * looks the same as any other disabled input.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;

public class DarkTextInputErrorColorScheme extends DarkTextInputColorScheme {
    public DarkTextInputErrorColorScheme(final ColorPalette colorPalette, final FocusColorScheme focusColorScheme,
                                         final BorderColorScheme borderColorScheme,
                                         final ButtonColorScheme rightIconButtonColorScheme) {
        super(colorPalette, focusColorScheme, borderColorScheme, rightIconButtonColorScheme);
    }

    @Override
    public Color getTextInputBackground() {
        // Only the enabled background changes, so text stays in the parent's D_102.
        return this.colorPalette.getColor(ColorKey.D_144);
    }
}
