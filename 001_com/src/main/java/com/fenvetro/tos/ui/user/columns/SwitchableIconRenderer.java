package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Shows each cell value as the icon the map gives for it, with no text; a null value shows as an
 * empty cell. Used with IconCellEditor, which switches the value on click.
 */
public class SwitchableIconRenderer extends NodeTableCellRenderer {
    /**
     * Holds a copy taken at construction; later changes to the caller's map are not seen.
     */
    private final Map<Object, Icon> valueToIcon = new HashMap<>();

    public SwitchableIconRenderer(Map<?, ? extends Icon> valueToIcon) {
        this.valueToIcon.putAll(valueToIcon);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A value with no entry in the map shows as an empty cell.
        if (value != null) {
            value = valueToIcon.get(value);
        }

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
