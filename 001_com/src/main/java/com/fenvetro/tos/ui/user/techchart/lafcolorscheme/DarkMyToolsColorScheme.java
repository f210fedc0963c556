/*
 * Maps My Tools roles to dark palette keys: D_115 for the regular background, D_133 in edit mode,
 * D_116 for the drop line and D_103 for the border.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class DarkMyToolsColorScheme implements MyToolsColorScheme{

    private final ColorPalette colorPalette;

    public DarkMyToolsColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getMyToolsRegularBackground() {
        return colorPalette.getColor(ColorKey.D_115);
    }

    @Override
    public Color getMyToolsEditBackground() {
        return colorPalette.getColor(ColorKey.D_133);
    }

    @Override
    public Color getDropLineColor() {
        // D_116 is also the insert-line key in DarkClickableListColorScheme, so the two indicators
        // share one palette color.
        return colorPalette.getColor(ColorKey.D_116);
    }

    @Override
    public Color getBorderColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }
}
