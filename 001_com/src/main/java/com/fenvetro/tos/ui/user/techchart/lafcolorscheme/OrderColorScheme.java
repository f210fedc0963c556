/*
 * Maps the profit state of an order to a color by holding two ColorKey values and a ColorPalette.
 * Each getter resolves its key through the palette on every call, and no Color is cached.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.toschart.laf.OrderLookAndFeel;

import java.awt.Color;

/**
 * Color scheme for Orders and Positions
 */
public class OrderColorScheme implements OrderLookAndFeel {
    /**
     * All three fields are final and are set only by the constructor, so the key-to-getter pairing
     * is fixed for the object's life.
     */
    private final ColorKey profitableColor;
    private final ColorKey unprofitableColor;
    private final ColorPalette palette;

    public OrderColorScheme(ColorKey profitableColor, ColorKey unprofitableColor, ColorPalette palette) {
        this.profitableColor = profitableColor;
        this.unprofitableColor = unprofitableColor;
        this.palette = palette;
    }

    @Override
    public Color getDefaultProfitableColor() {
        // TosChartLafBrightColorScheme builds this with B_210 as the profitable key and B_242 as
        // the unprofitable key.
        return palette.getColor(profitableColor);
    }

    @Override
    public Color getDefaultUnprofitableColor() {
        return palette.getColor(unprofitableColor);
    }
}
