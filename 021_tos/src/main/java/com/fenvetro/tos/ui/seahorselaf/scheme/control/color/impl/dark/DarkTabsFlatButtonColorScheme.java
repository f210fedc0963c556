/*
 * Keeps the dark flat button colors and the given focus scheme and changes only the pressed
 * background. Every other button state is inherited unchanged.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;

public class DarkTabsFlatButtonColorScheme extends DarkFlatButtonColorScheme {
    public DarkTabsFlatButtonColorScheme(final ColorPalette colorPalette, final FocusColorScheme focusColorScheme) {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getButtonBackgroundPressedColor() {
        // Passes 0.2F with D_102 to the palette's two-argument lookup. The one-argument form of
        // D_102 is a foreground in several sibling schemes.
        return this.colorPalette.getColor(ColorKey.D_102, 0.2F);
    }
}
