/*
 * Text input with transparent enabled and disabled backgrounds. Text and selection colors are
 * inherited from the dark text input.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;

import java.awt.Color;

public class DarkTransparentTextInputColorScheme extends DarkTextInputColorScheme {
    public DarkTransparentTextInputColorScheme(final ColorPalette colorPalette,
                                               final ButtonColorScheme rightIconButtonColorScheme) {
        // Focus and border schemes are given as null. Only the right icon button scheme comes from
        // the caller.
        super(colorPalette, null, null, rightIconButtonColorScheme);
    }

    @Override
    public Color getTextInputBackground() {
        return this.colorPalette.getTransparent();
    }

    @Override
    public Color getTextInputDisabledBackground() {
        // Disabled background is also transparent, so enabling or disabling changes only the text
        // colors.
        return this.colorPalette.getTransparent();
    }
}
