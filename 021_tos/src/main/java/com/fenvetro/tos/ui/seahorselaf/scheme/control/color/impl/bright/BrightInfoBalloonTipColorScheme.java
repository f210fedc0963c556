/*
 * Colors an info balloon tip by reading palette keys on each call; the palette field comes from
 * the popup-menu parent.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;

import java.awt.Color;

public class BrightInfoBalloonTipColorScheme extends BrightPopupMenuColorScheme implements BalloonTipColorScheme {

    public BrightInfoBalloonTipColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getPopupBackground() {
        return colorPalette.getColor(ColorKey.B_212, 0.9f);
    }

    @Override
    public Color getPopupBorderColor() {
        // Unlike the error and help balloon schemes, the border uses a key (B_207) different from
        // the background's B_212, so the two are set separately.
        return colorPalette.getColor(ColorKey.B_207);
    }

    @Override
    public Color getContentForeground() {
        return colorPalette.getColor(ColorKey.B_202);
    }
}
