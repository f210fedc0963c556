/*
 * Holds seven order pill color schemes: high, preview and plain for buy and sell, plus one mixed.
 * Each scheme is built once from the palette by a subclass factory during construction, and its
 * getter returns that same instance unchanged. Subclasses supply only the seven create methods;
 * the fields and getters are fixed here.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.user.techchart.OrderPillsColorScheme;

public abstract class AbstractOrderPillsColorScheme implements OrderPillsColorScheme {
    /**
     * Each create method runs while this constructor executes, before the subclass constructor
     * body and its field initializers. Overrides must therefore rely only on the palette argument,
     * because any subclass field they read is still null or zero at that point.
     */
    protected AbstractOrderPillsColorScheme(ColorPalette colorPalette) {
        highBuyColorScheme = createHighBuyColorScheme(colorPalette);
        highSellColorScheme = createHighSellColorScheme(colorPalette);
        previewBuyColorScheme = createPreviewBuyColorScheme(colorPalette);
        previewSellColorScheme = createPreviewSellColorScheme(colorPalette);
        buyColorScheme = createBuyColorScheme(colorPalette);
        sellColorScheme = createSellColorScheme(colorPalette);
        mixedColorScheme = createMixedColorScheme(colorPalette);
    }

    /**
     * These fields are declared after the constructor but are still assigned there. Because they
     * are final, each must be set exactly once on every path through the constructor.
     */
    private final ComponentColorScheme highBuyColorScheme;
    private final ComponentColorScheme highSellColorScheme;
    private final ComponentColorScheme previewBuyColorScheme;
    private final ComponentColorScheme previewSellColorScheme;
    private final ComponentColorScheme buyColorScheme;
    private final ComponentColorScheme sellColorScheme;
    private final ComponentColorScheme mixedColorScheme;

    protected abstract ComponentColorScheme createHighBuyColorScheme(ColorPalette colorPalette);

    protected abstract ComponentColorScheme createHighSellColorScheme(ColorPalette colorPalette);

    protected abstract ComponentColorScheme createPreviewBuyColorScheme(ColorPalette colorPalette);

    protected abstract ComponentColorScheme createPreviewSellColorScheme(ColorPalette colorPalette);

    protected abstract ComponentColorScheme createBuyColorScheme(ColorPalette colorPalette);

    protected abstract ComponentColorScheme createSellColorScheme(ColorPalette colorPalette);

    protected abstract ComponentColorScheme createMixedColorScheme(ColorPalette colorPalette);

    public ComponentColorScheme getHighBuyColorScheme() {
        return highBuyColorScheme;
    }

    public ComponentColorScheme getHighSellColorScheme() {
        return highSellColorScheme;
    }

    public ComponentColorScheme getPreviewBuyColorScheme() {
        return previewBuyColorScheme;
    }

    public ComponentColorScheme getPreviewSellColorScheme() {
        return previewSellColorScheme;
    }

    public ComponentColorScheme getBuyColorScheme() {
        return buyColorScheme;
    }

    public ComponentColorScheme getSellColorScheme() {
        return sellColorScheme;
    }

    public ComponentColorScheme getMixedColorScheme() {
        return mixedColorScheme;
    }
}
