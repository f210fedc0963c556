// Stand-in for the chart engine (com.fenvetro.toschart): the look of the trade marks a chart shows.
package com.fenvetro.toschart.tradehistory.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface TradeHistoryLaf {
    Color getFontColor();

    Color getBuyBackgroundColor();

    Color getSellBackgroundColor();

    Color getBuyHighlightColor();

    Color getSellHighlightColor();

    /** The arrow from a buy to its closing trade starts in this color ... */
    Color getBuyArrowStartColor();

    Color getSellArrowStartColor();

    /** ... and ends in this one. */
    Color getBuyArrowFinishColor();

    Color getSellArrowFinishColor();

    Icon getUserNoteIcon();

    Icon getAddUserNoteIcon();
}
