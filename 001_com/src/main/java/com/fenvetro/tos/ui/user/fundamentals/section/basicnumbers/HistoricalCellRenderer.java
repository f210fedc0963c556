/*
 * Renders a historical fundamentals value cell. It looks up the row's entity and asks the column
 * whether that entity is annual history for quarters. If so, the text is centered and prefixed
 * with the column's year and a colon; otherwise it is left-aligned. The entity is looked up only
 * when the table is a NodeTable.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsHistoricalEntity;
import com.fenvetro.tos.ui.user.fundamentals.section.FundamentalsTables;
import com.fenvetro.tos.ui.user.fundamentals.section.FundamentalsValueRenderer;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class HistoricalCellRenderer extends FundamentalsValueRenderer {
    private final HistoricalEntityColumn entityColumn;

    public HistoricalCellRenderer(HistoricalEntityColumn entityColumn) {
        this.entityColumn = entityColumn;
        setSizeSchemeGetter(FundamentalsTables.RENDERER_SIZE_SCHEME_GETTER);
        setColorSchemeGetter(FundamentalsTables.PLAIN_RENDERER_COLOR_GETTER);
    }

    @Override
    public JLabel getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel label = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        FundamentalsHistoricalEntity historicalEntity = getHistoricalEntity(table, row);
        if (historicalEntity != null && entityColumn.isAnnualHistoryForQuarters(historicalEntity)) {
            setHorizontalAlignment(SwingConstants.CENTER);
            // With the text "1.5", the cell shows the year, then ": 1.5".
            String year = Integer.toString(entityColumn.getYearOfHistoricalQuarter());
            label.setText(year + ": "  + label.getText());
        } else {
            // Alignment is set on every call because one renderer instance draws many cells.
            // Without this branch, a centered cell would leave the cells drawn after it centered
            // too.
            setHorizontalAlignment(SwingConstants.LEFT);
        }
        return label;
    }

    private static FundamentalsHistoricalEntity getHistoricalEntity(JTable table, int row) {
        if (table instanceof NodeTable) {
            NodeTable<?> nodeTable = (NodeTable<?>) table;
            // The table's entities must be FundamentalsHistoricalEntity; any other entity type
            // makes this cast throw ClassCastException.
            return (FundamentalsHistoricalEntity) nodeTable.getEntity(row);

        }
        // A table that is not a NodeTable yields null, so its cells are left-aligned with no year
        // prefix.
        return null;
    }
}
