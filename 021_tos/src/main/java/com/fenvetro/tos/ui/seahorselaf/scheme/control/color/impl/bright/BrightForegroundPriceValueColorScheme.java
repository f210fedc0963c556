/*
 * Gives price values their foreground colors: up, down and neutral colors, a stale color, a color
 * for each direction during an update, and a transparent background. Unlike the other schemes
 * here, each getter reads from the palette passed as its argument, not from a stored field. The
 * result therefore depends on which palette the caller supplies.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractForegroundPriceValueColorScheme;

import java.awt.Color;

public class BrightForegroundPriceValueColorScheme extends AbstractForegroundPriceValueColorScheme {

    public BrightForegroundPriceValueColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getUpColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.B_PRICE_UP);
    }

    @Override
    public Color getDownColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.B_PRICE_DOWN);
    }

    @Override
    public Color getNeutralColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.B_TEXT_AND_VALUES);
    }

    @Override
    public Color getStaleColor(ColorPalette colorPalette) {
        // The stale and update-state colors come from numbered keys, separate from the named keys
        // used for the steady up, down and neutral colors.
        return colorPalette.getColor(ColorKey.B_208);
    }

    @Override
    public Color getUpdateUpColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.B_256);
    }

    @Override
    public Color getUpdateDownColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.B_224);
    }

    @Override
    public Color getUpdateNeutralColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.B_204);
    }

    @Override
    protected Color getBackgroundColor(ColorPalette colorPalette) {
        // Returns the palette's transparent color instead of a keyed one.
        return colorPalette.getTransparent();
    }
}
