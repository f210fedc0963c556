/*
 * Reuses the dark popup-menu scheme for a help balloon tip. It overrides the popup background and
 * border and adds the content text colour.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;

import java.awt.Color;

public class DarkHelpBalloonTipColorScheme extends DarkPopupMenuColorScheme implements BalloonTipColorScheme {

    public DarkHelpBalloonTipColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getContentForeground() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getPopupBackground() {
        // The fill is D_110 with 0.9f and the border D_111, while the info balloon uses D_104 and
        // D_105. Content text is D_102 in both.
        return colorPalette.getColor(ColorKey.D_110, 0.9f);
    }

    @Override
    public Color getPopupBorderColor() {
        return colorPalette.getColor(ColorKey.D_111);
    }
}
