/*
 * Supplies heat-map colors. The group background and the symbol font color are derived once in the
 * constructor from palette colors and a fixed alpha constant, then returned as the same objects on
 * every call. All other getters look up their palette key each time. Several roles share keys:
 * B_201 serves the neutral price, group font, area border and legend percentage, and B_202 serves
 * the legend border and label.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.HeatMapColorScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;

public class BrightHeatMapColorScheme implements HeatMapColorScheme {

    /**
     * 0.4 * 0xFF is 102.0, which is truncated to 102 (0x66) and shifted into the top byte. That
     * gives 0x66000000, the alpha position of a packed ARGB int.
     */
    private static final int ALPHA_0_4 = (int)(0.4 * 0xFF) << 24;

    private final Color groupBackgroundColor;
    private final Color symbolFontColor;

    protected final ColorPalette colorPalette;

    public BrightHeatMapColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
        // Derived here rather than in the getters, so each call returns the cached instance
        // without repeating the derivation.
        groupBackgroundColor = LAFUtil.derive(colorPalette.getColor(ColorKey.B_202), ALPHA_0_4);
        symbolFontColor = LAFUtil.derive(colorPalette.getColor(ColorKey.B_201), ALPHA_0_4);
    }

    @Override
    public Color getPriceUpColor() {
        return colorPalette.getColor(ColorKey.B_PRICE_UP);
    }

    @Override
    public Color getPriceNeutralColor() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getPricePriceDownColor() {
        return colorPalette.getColor(ColorKey.B_PRICE_DOWN);
    }

    @Override
    public Color getGroupFontColor() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getGroupBackground() {
        return groupBackgroundColor;
    }

    @Override
    public Color getSymbolFontColor() {
        return symbolFontColor;
    }

    @Override
    public Color getHoverCellOuterBorderColor() {
        return colorPalette.getColor(ColorKey.B_234);
    }

    @Override
    public Color getHoverCellInnerBorderColor() {
        return colorPalette.getColor(ColorKey.B_234);
    }

    @Override
    public Color getAreaBorderColor() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getActiveAreaBorderColor() {
        return colorPalette.getColor(ColorKey.B_226);
    }

    @Override
    public Color getLegendBorderColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }

    @Override
    public Color getLegendLabelFontColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }

    @Override
    public Color getLegendPercentageFontColor() {
        return colorPalette.getColor(ColorKey.B_201);
    }
}
