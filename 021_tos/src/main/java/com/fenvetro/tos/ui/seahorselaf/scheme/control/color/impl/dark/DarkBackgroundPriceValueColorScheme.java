/*
 * Supplies the dark colors for price values drawn on a background, with separate keys for up,
 * down, neutral and stale values and for the up, down and neutral update states. Every getter
 * looks up its key in the palette passed as its argument, not in the one given to the constructor,
 * so a caller can resolve the same keys against a different palette.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractBackgroundPriceValueColorScheme;

import java.awt.Color;

public class DarkBackgroundPriceValueColorScheme extends AbstractBackgroundPriceValueColorScheme {

    public DarkBackgroundPriceValueColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getUpColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_PRICE_UP_SECONDARY);
    }

    @Override
    public Color getDownColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_PRICE_DOWN_SECONDARY);
    }

    @Override
    public Color getNeutralColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_132);
    }

    @Override
    public Color getStaleColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_158);
    }

    /**
     * The update states use their own keys (D_119, D_137, D_112), distinct from the steady up,
     * down and neutral keys above.
     */
    @Override
    public Color getUpdateUpColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_119);
    }

    @Override
    public Color getUpdateDownColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_137);
    }

    @Override
    public Color getUpdateNeutralColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_112);
    }

    /**
     * Protected, so only the base class or subclasses can request the text color D_102.
     */
    @Override
    protected Color getForegroundColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_102);
    }

}
