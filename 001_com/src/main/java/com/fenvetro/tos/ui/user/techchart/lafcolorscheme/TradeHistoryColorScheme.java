/*
 * Colour roles for trade history markers: one font colour plus buy and sell pairs for background,
 * highlight, arrow start and arrow finish.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;

public interface TradeHistoryColorScheme {
    Color getFontColor();

    Color getBuyBackgroundColor();
    Color getSellBackgroundColor();

    Color getBuyHighlightColor();
    Color getSellHighlightColor();

    Color getBuyArrowStartColor();
    Color getSellArrowStartColor();

    Color getBuyArrowFinishColor();
    Color getSellArrowFinishColor();
}
