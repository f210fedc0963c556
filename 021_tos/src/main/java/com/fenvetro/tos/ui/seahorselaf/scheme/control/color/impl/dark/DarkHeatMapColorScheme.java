/*
 * Supplies the dark heat map's colours: price up, neutral and down fills; group and symbol text;
 * the group background; hover-cell, area and legend borders; and legend text. Most getters look up
 * the palette on each call. The group background and symbol font colours are instead worked out
 * once in the constructor and held in final fields. These two values therefore stay whatever they
 * were at construction.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.HeatMapColorScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;

/**
 * Heat Map Color Scheme for dark color palettes
 */
public class DarkHeatMapColorScheme implements HeatMapColorScheme {

    // the constant defined as 0x66000000
    private static final int ALPHA_0_4 = 102 << 24;

    /**
     * Both fields are set once in the constructor and end up with the same value.
     */
    private final Color groupBackgroundColor;
    private final Color symbolFontColor;

    protected final ColorPalette colorPalette;

    public DarkHeatMapColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
        // Both cached colours come from key D_102 and the same alpha-only mask. Since 102 of 255
        // is 0.4, the constant's name follows from that number. The lookups use the constructor
        // parameter, so assigning the field first does not change the result.
        groupBackgroundColor = LAFUtil.derive(colorPalette.getColor(ColorKey.D_102), ALPHA_0_4);
        symbolFontColor = LAFUtil.derive(colorPalette.getColor(ColorKey.D_102), ALPHA_0_4);
    }

    @Override
    public Color getPriceUpColor() {
        return colorPalette.getColor(ColorKey.D_PRICE_UP);
    }

    @Override
    public Color getPriceNeutralColor() {
        return colorPalette.getColor(ColorKey.D_141);
    }

    @Override
    public Color getPricePriceDownColor() {
        return colorPalette.getColor(ColorKey.D_PRICE_DOWN);
    }

    @Override
    public Color getGroupFontColor() {
        // The group font, the area border and the legend border all use D_101.
        return colorPalette.getColor(ColorKey.D_101);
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
        return colorPalette.getColor(ColorKey.D_110);
    }

    /**
     * The inner and outer hover borders use the same key, D_110, so both edges render alike.
     */
    @Override
    public Color getHoverCellInnerBorderColor() {
        return colorPalette.getColor(ColorKey.D_110);
    }

    @Override
    public Color getAreaBorderColor() {
        return colorPalette.getColor(ColorKey.D_101);
    }

    @Override
    public Color getActiveAreaBorderColor() {
        // The active area border uses D_154, which sets it apart from the plain area border on
        // D_101.
        return colorPalette.getColor(ColorKey.D_154);
    }

    @Override
    public Color getLegendBorderColor() {
        return colorPalette.getColor(ColorKey.D_101);
    }

    @Override
    public Color getLegendLabelFontColor() {
        return colorPalette.getColor(ColorKey.D_140);
    }

    @Override
    public Color getLegendPercentageFontColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }
}
