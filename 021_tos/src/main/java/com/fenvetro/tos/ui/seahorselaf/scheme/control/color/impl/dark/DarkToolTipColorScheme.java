/*
 * Tooltip colors with D_101 text on the dedicated tooltip background key. Each instance builds its
 * own shadow border scheme from the same palette and hands it to the abstract base.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractToolTipColorScheme;

import java.awt.Color;

public class DarkToolTipColorScheme extends AbstractToolTipColorScheme {
    public DarkToolTipColorScheme(final ColorPalette colorPalette) {
        // A new shadow border scheme is made per tooltip scheme and bound to the same palette, so
        // palette and shadow cannot diverge.
        super(colorPalette, new DarkTooltipShadowBorderColorScheme(colorPalette));
    }

    @Override
    public Color getForegroundColor() {
        // D_101 is the trader log background here used as text, so tooltip text mirrors that
        // background.
        return this.colorPalette.getColor(ColorKey.D_101);
    }

    @Override
    public Color getBackgroundColor() {
        return this.colorPalette.getColor(ColorKey.D_TOOLTIPS_BACKGROUND);
    }
}
