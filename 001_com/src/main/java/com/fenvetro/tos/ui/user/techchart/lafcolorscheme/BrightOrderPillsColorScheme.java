/*
 * Builds the bright-theme order pill schemes by overriding the base class's factory methods. Each
 * factory wraps the palette argument it receives in a BrightPillColorScheme with its own
 * background key. The palette given to the constructor goes straight to the base class
 * constructor.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

public class BrightOrderPillsColorScheme
        extends AbstractOrderPillsColorScheme
{
    protected BrightOrderPillsColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    protected ComponentColorScheme createHighBuyColorScheme(ColorPalette colorPalette) {
        return new BrightPillColorScheme(colorPalette, ColorKey.B_216);
    }

    @Override
    protected ComponentColorScheme createHighSellColorScheme(ColorPalette colorPalette) {
        return new BrightPillColorScheme(colorPalette, ColorKey.B_247);
    }

    @Override
    protected ComponentColorScheme createPreviewBuyColorScheme(ColorPalette colorPalette) {
        return new BrightPillColorScheme(colorPalette, ColorKey.B_219);
    }

    /**
     * Uses the same key as createSellColorScheme, so preview-sell and sell pills get the same
     * background. Only the buy side has different preview and regular keys (B_219 versus B_225).
     */
    @Override
    protected ComponentColorScheme createPreviewSellColorScheme(ColorPalette colorPalette) {
        return new BrightPillColorScheme(colorPalette, ColorKey.B_222);
    }

    @Override
    protected ComponentColorScheme createBuyColorScheme(ColorPalette colorPalette) {
        return new BrightPillColorScheme(colorPalette, ColorKey.B_225);
    }

    @Override
    protected ComponentColorScheme createSellColorScheme(ColorPalette colorPalette) {
        return new BrightPillColorScheme(colorPalette, ColorKey.B_222);
    }

    /**
     * Returns null instead of a pill scheme, unlike the six other factories, so no mixed scheme
     * object comes from this class.
     */
    @Override
    protected ComponentColorScheme createMixedColorScheme(ColorPalette colorPalette) {
        return null;
    }


}
