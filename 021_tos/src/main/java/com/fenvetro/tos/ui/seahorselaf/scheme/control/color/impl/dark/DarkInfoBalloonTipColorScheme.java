/*
 * Reuses the dark popup-menu scheme for an info balloon tip. It overrides only the popup
 * background and border and adds a content text colour.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;

import java.awt.Color;

public class DarkInfoBalloonTipColorScheme extends DarkPopupMenuColorScheme implements BalloonTipColorScheme {

    public DarkInfoBalloonTipColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getPopupBackground() {
        // The fill and border use D_104 and D_105, while the help balloon uses D_110 and D_111.
        // Both read content text from D_102.
        return colorPalette.getColor(ColorKey.D_104, 0.9f);
    }

    @Override
    public Color getPopupBorderColor() {
        return colorPalette.getColor(ColorKey.D_105);
    }

    @Override
    public Color getContentForeground() {
        return colorPalette.getColor(ColorKey.D_102);
    }
}
