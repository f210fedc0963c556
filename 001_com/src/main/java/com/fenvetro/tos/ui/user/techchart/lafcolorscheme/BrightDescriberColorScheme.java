/*
 * Maps describer text and link colors to palette keys. Regular text, Tlc links and hovered
 * external links all use ColorKey.B_202, while external links at rest use ColorKey.B_203. Of these
 * colors, only external links change on hover.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightDescriberColorScheme implements DescriberColorScheme {
    private final ColorPalette colorPalette;

    public BrightDescriberColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getRegularTextColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }

    @Override
    public Color getTlcLinkColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }

    @Override
    public Color getExtLinkColor() {
        return colorPalette.getColor(ColorKey.B_203);
    }

    @Override
    public Color getExtLinkHoverColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }

}
