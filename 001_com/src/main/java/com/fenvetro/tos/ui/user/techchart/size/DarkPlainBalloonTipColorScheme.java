/*
 * Dark-theme balloon tip colors that keep everything from the inherited info-balloon scheme except
 * the popup background and border. Both are read from the palette given to the constructor, and
 * the background lookup also passes a 0.9 factor.
 */
package com.fenvetro.tos.ui.user.techchart.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkInfoBalloonTipColorScheme;

import java.awt.Color;

public class DarkPlainBalloonTipColorScheme extends DarkInfoBalloonTipColorScheme {

    public DarkPlainBalloonTipColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getPopupBackground() {
        return colorPalette.getColor(ColorKey.D_105, 0.9f);
    }

    @Override
    public Color getPopupBorderColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }
}
