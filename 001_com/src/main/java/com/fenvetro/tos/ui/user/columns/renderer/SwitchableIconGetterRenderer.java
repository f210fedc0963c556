/*
 * Shows each cell as an icon: the cell value is looked up in a map of icon getters and the icon
 * replaces the value before the node-table renderer draws it; null passes through.
 */
package com.fenvetro.tos.ui.user.columns.renderer;

import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.ui.user.columns.util.IconGetter;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

public class SwitchableIconGetterRenderer extends NodeTableCellRenderer {
    private final Map<Object, IconGetter> valueToIcon = new HashMap<>();

    public SwitchableIconGetterRenderer(Map<?, ? extends IconGetter> valueToIcon) {
        // Copied into this renderer's own map, so later changes to the caller's map have no effect
        // here.
        this.valueToIcon.putAll(valueToIcon);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value != null) {
            value = valueToIcon.get(value).getIcon();
        }

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
