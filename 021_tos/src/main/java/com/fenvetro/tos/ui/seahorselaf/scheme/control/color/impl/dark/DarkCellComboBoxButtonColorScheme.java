/*
 * Flat button colors for a combo box shown inside a cell. It overrides the background, hover and
 * foreground and inherits everything else from DarkFlatButtonColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class DarkCellComboBoxButtonColorScheme extends DarkFlatButtonColorScheme {

    public DarkCellComboBoxButtonColorScheme(ColorPalette colorPalette) {
        // No focus scheme is accepted; null is always passed as the second superclass argument.
        super(colorPalette, null);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_101, 0.4f);
    }

    /**
     * The background and hover both derive from D_101 and differ only in the float passed (0.4f
     * for background, 0.3f for hover).
     */
    @Override
    public Color getButtonBackgroundHoverColor() {
        return colorPalette.getColor(ColorKey.D_101, 0.3f);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_140);
    }

}
