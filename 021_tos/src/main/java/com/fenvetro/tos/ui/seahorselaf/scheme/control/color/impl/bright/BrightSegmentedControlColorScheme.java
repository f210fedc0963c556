/*
 * Segmented control colors for the bright scheme. Construction is delegated to
 * AbstractSegmentedControlColorScheme, and this class overrides only the background and the
 * disabled background.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractSegmentedControlColorScheme;

import java.awt.Color;

public class BrightSegmentedControlColorScheme extends AbstractSegmentedControlColorScheme {

    public BrightSegmentedControlColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme,
                                             BorderColorScheme borderColorScheme) {
        super(colorPalette, focusColorScheme, borderColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_204);
    }

    @Override
    public Color getDisabledBackgroundColor() {
        // Calls getBackgroundColor instead of reading a key, so disabled and enabled backgrounds
        // match. A subclass that overrides the background also changes the disabled one.
        return getBackgroundColor();
    }
}
