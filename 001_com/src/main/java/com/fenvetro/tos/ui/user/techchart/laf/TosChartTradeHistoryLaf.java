/*
 * Supplies the trade history overlay's colors and note icons. Every color getter forwards to the
 * TradeHistoryColorScheme passed in, and the buy and sell sides each have a background, a
 * highlight, and arrow start and finish colors. The two note icons come from SeahorseIconsCache
 * and go through the inherited initIcon, which works with the look and feel handed to the
 * superclass.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TradeHistoryColorScheme;
import com.fenvetro.toschart.tradehistory.laf.TradeHistoryLaf;

import java.awt.Color;

import javax.swing.Icon;

public class  TosChartTradeHistoryLaf extends TosChartIconLookAndFeel implements TradeHistoryLaf {

    /**
     * Held as given and read on each call, so the colors are whatever the scheme returns at that
     * time.
     */
    private final TradeHistoryColorScheme colorScheme;

    public TosChartTradeHistoryLaf(TradeHistoryColorScheme colorScheme, SeahorseLookAndFeel laf) {
        super(laf);
        this.colorScheme = colorScheme;
    }

    @Override
    public Color getFontColor() {
        return colorScheme.getFontColor();
    }

    @Override
    public Color getBuyBackgroundColor() {
        return colorScheme.getBuyBackgroundColor();
    }

    @Override
    public Color getSellBackgroundColor() {
        return colorScheme.getSellBackgroundColor();
    }

    @Override
    public Color getBuyHighlightColor() {
        return colorScheme.getBuyHighlightColor();
    }

    @Override
    public Color getSellHighlightColor() {
        return colorScheme.getSellHighlightColor();
    }

    @Override
    public Color getBuyArrowStartColor() {
        return colorScheme.getBuyArrowStartColor();
    }

    @Override
    public Color getSellArrowStartColor() {
        return colorScheme.getSellArrowStartColor();
    }

    @Override
    public Color getBuyArrowFinishColor() {
        return colorScheme.getBuyArrowFinishColor();
    }

    @Override
    public Color getSellArrowFinishColor() {
        return colorScheme.getSellArrowFinishColor();
    }

    @Override
    public Icon getUserNoteIcon() {
        return initIcon(SeahorseIconsCache.getIcon(IconFontCharacter.NOTE));
    }

    @Override
    public Icon getAddUserNoteIcon() {
        // The add-note icon uses ADD_NOTE, while the plain user-note icon above uses NOTE; both
        // are fetched anew on each call.
        return initIcon(SeahorseIconsCache.getIcon(IconFontCharacter.ADD_NOTE));
    }
}
