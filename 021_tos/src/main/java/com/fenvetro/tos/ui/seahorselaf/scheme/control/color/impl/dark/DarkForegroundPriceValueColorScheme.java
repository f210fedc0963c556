/*
 * Maps price states (up, down, neutral and stale) to dark palette colours for text that shows a
 * price value. A second set covers a value that has just updated. Each getter reads from the
 * palette passed in as an argument rather than from a stored field, so the result depends on
 * whichever palette the caller supplies.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractForegroundPriceValueColorScheme;

import java.awt.Color;

public class DarkForegroundPriceValueColorScheme extends AbstractForegroundPriceValueColorScheme {

    /**
     * The palette goes straight to the superclass; this class keeps no state of its own.
     */
    public DarkForegroundPriceValueColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getUpColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_PRICE_UP);
    }

    @Override
    public Color getDownColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_PRICE_DOWN);
    }

    @Override
    public Color getNeutralColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_TEXT_AND_VALUES);
    }

    @Override
    public Color getStaleColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_126);
    }

    /**
     * The update colours use keys of their own (D_139, D_138, D_167), separate from the steady up,
     * down and neutral keys.
     */
    @Override
    public Color getUpdateUpColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_139);
    }

    @Override
    public Color getUpdateDownColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_138);
    }

    @Override
    public Color getUpdateNeutralColor(ColorPalette colorPalette) {
        return colorPalette.getColor(ColorKey.D_167);
    }

    /**
     * The background is the palette's transparent colour, so only the text colour marks the price
     * state.
     */
    @Override
    protected Color getBackgroundColor(ColorPalette colorPalette) {
        return colorPalette.getTransparent();
    }

}
