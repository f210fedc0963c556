/*
 * Renders the offset-mode cell of an order table as a switchable icon, using the mode-to-icon map
 * from OffsetModeIcon. Alert rows with a fixed price get a plain label with empty text instead.
 * All other rows go through the superclass renderer. The transition map forms a cycle over the
 * three modes: PERCENT to ABSOLUTE to TICK and back to PERCENT, so each mode has exactly one
 * successor.
 */
package com.fenvetro.tos.ui.user.columns.order;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.ui.user.columns.renderer.SwitchableIconGetterRenderer;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Component;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Allows to iterate over all offset modes on click.
 */
public class OffsetModeRenderer extends SwitchableIconGetterRenderer {

    public static final Map<PriceLink.OffsetMode, PriceLink.OffsetMode> modeTransitions = new EnumMap<>(PriceLink.OffsetMode.class);

    static {
        modeTransitions.put(PriceLink.OffsetMode.PERCENT, PriceLink.OffsetMode.ABSOLUTE);
        modeTransitions.put(PriceLink.OffsetMode.ABSOLUTE, PriceLink.OffsetMode.TICK);
        modeTransitions.put(PriceLink.OffsetMode.TICK, PriceLink.OffsetMode.PERCENT);
    }

    public OffsetModeRenderer() {
        super(OffsetModeIcon.MAP);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
        final boolean hasFocus, final int row, final int column) {

        final ConfigurableRenderer nothing = UIName.set(new ConfigurableRenderer(), "OffsetModeRenderer.1");
        // The table must be a NodeTable of OrderDataNode; any other table type throws
        // ClassCastException here.
        @SuppressWarnings("unchecked") NodeTable<OrderDataNode> nt = (NodeTable<OrderDataNode>) table;
        final OrderDataNode node = nt.getEntity(row);

        // Focus is passed as false, so this label ignores the cell's real focus state; its text is
        // cleared below when the row is a fixed-price alert.
        JLabel c = (JLabel) nothing.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        if (node.isAlert() && node.isPriceFixed()) {
            c.setText("");
            return c;
        }

        JComponent result = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        return result;
    }

}
