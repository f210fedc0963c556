/*
 * Adapts the combo box input colors for text entry inside a table cell. The right icon button
 * scheme goes unchanged to the parent. Only the text foreground and background lookups are
 * replaced, and every other color is inherited.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;

import java.awt.Color;

public class DarkTableTextInputColorScheme extends DarkComboBoxInputColorScheme {
    public DarkTableTextInputColorScheme(final ColorPalette colorPalette,
                                         final ButtonColorScheme rightIconButtonColorScheme) {
        super(colorPalette, rightIconButtonColorScheme);
    }

    @Override
    public Color getTextInputForeground() {
        // Uses the same text key as the message and tree foregrounds, so cell editor text matches
        // the surrounding values.
        return this.colorPalette.getColor(ColorKey.D_TEXT_AND_VALUES);
    }

    @Override
    public Color getTextInputBackground() {
        // The 0.4F factor goes to the palette's two-argument lookup together with D_101.
        return this.colorPalette.getColor(ColorKey.D_101, 0.4F);
    }
}
