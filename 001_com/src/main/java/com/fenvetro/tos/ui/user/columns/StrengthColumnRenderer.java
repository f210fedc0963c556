package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renders the strength meter column: a {@link FullQuoteEntity.Strength} value shows as its trend
 * icon only; the cell tooltip carries the percent change.
 */
public class StrengthColumnRenderer extends NodeTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Null stays null and shows as an empty cell.
        if (value != null) {
            value = ((FullQuoteEntity.Strength) value).getIcon();
        }

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
