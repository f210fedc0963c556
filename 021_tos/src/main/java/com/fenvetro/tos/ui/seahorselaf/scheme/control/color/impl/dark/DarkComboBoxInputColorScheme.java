/*
 * Text input colors for a combo box editor, with foreground D_181 and disabled foreground D_116;
 * the rest is inherited from DarkTextInputColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;

import java.awt.Color;

public class DarkComboBoxInputColorScheme extends DarkTextInputColorScheme {

    public DarkComboBoxInputColorScheme(ColorPalette colorPalette, ButtonColorScheme rightIconButtonColorScheme) {
        // Only the right icon button scheme is forwarded. The two preceding
        // DarkTextInputColorScheme arguments are fixed to null.
        super(colorPalette, null, null, rightIconButtonColorScheme);
    }

    @Override
    public Color getTextInputForeground() {
        return colorPalette.getColor(ColorKey.D_181);
    }

    @Override
    public Color getTextInputDisabledForeground() {
        return colorPalette.getColor(ColorKey.D_116);
    }
}
