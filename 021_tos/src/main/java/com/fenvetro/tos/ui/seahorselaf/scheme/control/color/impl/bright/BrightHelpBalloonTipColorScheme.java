/*
 * Colors a help balloon tip by reading palette keys on each call; the palette field comes from the
 * popup-menu parent.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;

import java.awt.Color;

public class BrightHelpBalloonTipColorScheme extends BrightPopupMenuColorScheme implements BalloonTipColorScheme {

    public BrightHelpBalloonTipColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getContentForeground() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getPopupBackground() {
        // Background and border share key B_234, with the background passing 0.9f as the extra
        // argument, so the two differ only by that factor.
        return colorPalette.getColor(ColorKey.B_234, 0.9f);
    }

    @Override
    public Color getPopupBorderColor() {
        return colorPalette.getColor(ColorKey.B_234);
    }
}
