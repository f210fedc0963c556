/*
 * Supplies the dark theme's order pill schemes to AbstractOrderPillsColorScheme through factory
 * overrides. Each override wraps the palette in a DarkPillColorScheme with its own key. Buy and
 * sell come in three variants: high (D_117, D_159), preview (D_136, D_160) and plain (D_120,
 * D_149).
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

public class DarkOrderPillsColorScheme extends AbstractOrderPillsColorScheme {
    /**
     * A protected constructor on a public class means only subclasses or classes in this package
     * can create it.
     */
    protected DarkOrderPillsColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    protected ComponentColorScheme createHighBuyColorScheme(ColorPalette colorPalette) {
        return new DarkPillColorScheme(colorPalette, ColorKey.D_117);
    }

    @Override
    protected ComponentColorScheme createHighSellColorScheme(ColorPalette colorPalette) {
        return new DarkPillColorScheme(colorPalette, ColorKey.D_159);
    }

    @Override
    protected ComponentColorScheme createPreviewBuyColorScheme(ColorPalette colorPalette) {
        return new DarkPillColorScheme(colorPalette, ColorKey.D_136);
    }

    @Override
    protected ComponentColorScheme createPreviewSellColorScheme(ColorPalette colorPalette) {
        return new DarkPillColorScheme(colorPalette, ColorKey.D_160);
    }

    @Override
    protected ComponentColorScheme createBuyColorScheme(ColorPalette colorPalette) {
        return new DarkPillColorScheme(colorPalette, ColorKey.D_120);
    }

    @Override
    protected ComponentColorScheme createSellColorScheme(ColorPalette colorPalette) {
        return new DarkPillColorScheme(colorPalette, ColorKey.D_149);
    }

    @Override
    protected ComponentColorScheme createMixedColorScheme(ColorPalette colorPalette) {
        return null;
    }
}
