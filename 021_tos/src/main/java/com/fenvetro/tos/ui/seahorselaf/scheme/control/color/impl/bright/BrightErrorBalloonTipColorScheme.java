/*
 * Supplies the colors for an error balloon tip by reading fixed keys from the palette held by the
 * popup-menu parent. Each getter looks its color up again on every call, and nothing is cached.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;

import java.awt.Color;

public class BrightErrorBalloonTipColorScheme extends BrightPopupMenuColorScheme implements BalloonTipColorScheme {

    public BrightErrorBalloonTipColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getContentForeground() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getPopupBackground() {
        // Uses the same key as the border below, with 0.9f as the extra argument, so background
        // and border differ only by that factor.
        return colorPalette.getColor(ColorKey.B_229, 0.9f);
    }

    @Override
    public Color getPopupBorderColor() {
        return colorPalette.getColor(ColorKey.B_229);
    }
}
