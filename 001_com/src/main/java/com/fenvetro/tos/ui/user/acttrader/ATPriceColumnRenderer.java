/*
 * Renders price cells of the active trader table: before delegating to the base price renderer, it
 * turns the average-price markers of its border on or off and makes the last-trade row bold.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.user.acttrader.psummary.cells.colors.ATMarkerBorder;
import com.fenvetro.tos.ui.user.columns.PriceColumnRenderer;

import java.awt.Component;

import javax.swing.JTable;

public class ATPriceColumnRenderer extends PriceColumnRenderer {

    private static final FontSettings SMALL_BOLD_FONT_SETTINGS = new FontSettings(FontSize.SMALL, FontStyle.BOLD);

    /**
     * One border instance reused for every cell, so its marker flag is reset on each render before
     * painting.
     */
    protected final ATMarkerBorder markerBorder = new ATMarkerBorder(0);

    public ATPriceColumnRenderer(int align) {
        super(align);
        setBorder(new SeahorseCompoundBorder(focusBorder, markerBorder));
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected,
        boolean hasFocus, final int row, int column)
    {
        // Only works with an ActiveTraderTable; any other table causes a ClassCastException.
        ActiveTraderTable atTable = ((ActiveTraderTable) table);
        final PriceStat entity = atTable.getEntity(row);
        markerBorder.setDrawMarkers(atTable.getActiveTraderModel().isAvgPrice(entity));
        updateFontSettings(atTable.getActiveTraderModel().isLastTrade(entity));
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * For the last-trade row, main text turns bold and suffix text turns small bold; other rows
     * use the default and small settings.
     */
    private void updateFontSettings(boolean isLastTrade) {
        setFontSettings(isLastTrade? FontSettings.BOLD_FONT_SETTINGS : FontSettings.DEFAULT_FONT_SETTINGS);
        setSuffixFontSettings(isLastTrade? SMALL_BOLD_FONT_SETTINGS : FontSettings.SMALL_FONT_SETTINGS);
    }
}
