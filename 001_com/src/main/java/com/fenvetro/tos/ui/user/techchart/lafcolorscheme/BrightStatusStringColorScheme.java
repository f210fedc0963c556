/*
 * Resolves three status-line colors from the palette on each call. The status foreground and the
 * price color both use B_203, so only the first part (B_202) differs.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightStatusStringColorScheme
        implements StatusStringColorScheme
{
    /**
     * Protected, so subclasses can read the same palette.
     */
    protected final ColorPalette colorPalette;

    public BrightStatusStringColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getStatusForeground() {
        return colorPalette.getColor(B_203);
    }

    @Override
    public Color getStatusStrFstPartColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getStatusStringPriceColor() {
        return colorPalette.getColor(B_203);
    }
}
