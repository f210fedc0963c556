package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of the heat map: price change cells, groups, symbols, hover and area borders, legend.
 */
public interface HeatMapColorScheme {

    Color getPriceUpColor();

    Color getPriceNeutralColor();

    Color getPricePriceDownColor();

    Color getGroupFontColor();

    Color getGroupBackground();

    Color getSymbolFontColor();

    Color getHoverCellOuterBorderColor();

    Color getHoverCellInnerBorderColor();

    Color getAreaBorderColor();

    Color getActiveAreaBorderColor();

    Color getLegendBorderColor();

    Color getLegendLabelFontColor();

    Color getLegendPercentageFontColor();
}
