/*
 * Split button colors, extending the bright segmented control scheme and adding a separator color
 * for the enabled and disabled states.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;

import java.awt.Color;

public class BrightSplitButtonColorScheme extends BrightSegmentedControlColorScheme {

    public BrightSplitButtonColorScheme(SeahorseLookAndFeel laf) {
        // Reads the palette, focus scheme and button border scheme from the look and feel once, at
        // construction. The laf and its color scheme must be non-null at that point.
        super(laf.getColorPalette(),
                laf.getColorScheme().getFocusColorScheme(),
                laf.getColorScheme().getButtonBorderColorScheme());
    }

    @Override
    public Color getSeparatorColor() {
        return colorPalette.getColor(ColorKey.B_202, 0.1f);
    }

    @Override
    public Color getDisabledSeparatorColor() {
        // Same value as the enabled separator, so disabling the button leaves its separator
        // unchanged.
        return colorPalette.getColor(ColorKey.B_202, 0.1f);
    }
}
