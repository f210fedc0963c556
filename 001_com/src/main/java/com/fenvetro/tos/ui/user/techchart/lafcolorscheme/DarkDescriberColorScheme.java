/*
 * Maps describer text roles to dark palette keys. Regular text and TLC links both resolve to
 * D_113, so the two look the same. External links use D_135 and switch to D_102 on hover.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class DarkDescriberColorScheme implements DescriberColorScheme {

    private final ColorPalette colorPalette;

    public DarkDescriberColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getRegularTextColor() {
        return colorPalette.getColor(ColorKey.D_113);
    }

    @Override
    public Color getTlcLinkColor() {
        return colorPalette.getColor(ColorKey.D_113);
    }

    @Override
    public Color getExtLinkColor() {
        return colorPalette.getColor(ColorKey.D_135);
    }

    @Override
    public Color getExtLinkHoverColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }
}
