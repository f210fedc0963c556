/*
 * Text input scheme for table cells, built on the bright combo-box input scheme and passing its
 * right-icon button scheme up unchanged. Only the text foreground and background differ from the
 * parent.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightTableTextInputColorScheme extends BrightComboBoxInputColorScheme {

    public BrightTableTextInputColorScheme(final ColorPalette colorPalette, final ButtonColorScheme rightIconButtonColorScheme) {
        super(colorPalette, rightIconButtonColorScheme);
    }

    @Override
    public Color getTextInputForeground() {
        return colorPalette.getColor(B_TEXT_AND_VALUES);
    }

    @Override
    public Color getTextInputBackground() {
        return colorPalette.getColor(B_202, 0.15f);
    }

}
