package com.fenvetro.nodetable.renderers;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer of a NodeTable that the cell's column configures: each cell starts from the value,
 * the colors and the alignment the table gives for it, and then the column's
 * {@code configureCellRenderer} adjusts it.
 */
public class ConfigurableRenderer extends SplitValueLabel implements TableCellRenderer {

    private final SeahorseTableFocusBorder focusBorder = new SeahorseTableFocusBorder();

    public ConfigurableRenderer() {
        setSizeSchemeGetter(SeahorseTableDefaults.TABLE_CELL_RENDERER_SIZE_SCHEME_GETTER);
        setBorder(focusBorder);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        // The renderer serves every cell, so what a column set for the cell before is undone.
        setValueSplitter(null);
        setValue(value);
        focusBorder.setFocused(hasFocus);
        focusBorder.setError(false);
        if (table instanceof NodeTable) {
            NodeTable<?> nodeTable = (NodeTable<?>) table;
            resetColors(nodeTable.getRendererColorSchemeGetter(row, column, isSelected, hasFocus, value));
            setHorizontalAlignment(nodeTable.getEntityColumn(column).getAlignment());
            nodeTable.configureCellRenderer(this, row, column, isSelected, hasFocus, table.isCellEditable(row, column), value);
        } else {
            resetColors(isSelected ? SeahorseTableDefaults.TABLE_SELECTED_CELL_RENDERER_COLOR_SCHEME_GETTER
                : SeahorseTableDefaults.TABLE_CELL_RENDERER_COLOR_SCHEME_GETTER);
        }
        return this;
    }

    /**
     * Drops colors set directly and applies the scheme's, even when the scheme is the one the last
     * cell had.
     */
    private void resetColors(ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter) {
        setForeground(null);
        setBackground(null);
        setColorSchemeGetter(null);
        setColorSchemeGetter(colorSchemeGetter);
    }
}
