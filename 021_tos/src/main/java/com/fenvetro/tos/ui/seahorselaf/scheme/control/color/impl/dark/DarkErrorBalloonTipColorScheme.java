/*
 * Error balloon tip colors built on the dark popup menu scheme. It overrides the popup background
 * (D_149 with 0.9f) and the border (D_150) and supplies the content foreground D_102. Members it
 * does not override come from DarkPopupMenuColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;

import java.awt.Color;

public class DarkErrorBalloonTipColorScheme extends DarkPopupMenuColorScheme implements BalloonTipColorScheme {

    public DarkErrorBalloonTipColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getContentForeground() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getPopupBackground() {
        return colorPalette.getColor(ColorKey.D_149, 0.9f);
    }

    @Override
    public Color getPopupBorderColor() {
        return colorPalette.getColor(ColorKey.D_150);
    }
}
