/*
 * Keeps every dark shadow border color and sets only the starting opacity for tooltip shadows.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

public class DarkTooltipShadowBorderColorScheme extends DarkShadowBorderColorScheme {
    public DarkTooltipShadowBorderColorScheme(final ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public float getInitialOpacity() {
        // Fixed 0.3F start opacity; it ignores the palette.
        return 0.3F;
    }
}
