/*
 * Returns three status-string colors from the palette and reads it on every call; the status
 * foreground and the price share D_126, while the first part uses D_102.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Default implementation of {@link StatusStringColorScheme} for dark theme.
 * @see {@link StatusStringColorScheme}
 */
public class DarkStatusStringColorScheme implements StatusStringColorScheme {
    /**
     * The field is protected, so subclasses can read the same palette to pick other keys.
     */
    protected final ColorPalette colorPalette;

    public DarkStatusStringColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getStatusForeground() {
        return colorPalette.getColor(ColorKey.D_126);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getStatusStrFstPartColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getStatusStringPriceColor() {
        return colorPalette.getColor(ColorKey.D_126);
    }

}
