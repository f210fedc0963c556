/*
 * Renders order book description cells: a value that is already a Component is shown as it is, and
 * any other value goes through one shared ConfigurableRenderer colored with the look and feel's
 * table cell renderer scheme.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class OrderBookDescriptionRenderer implements TableCellRenderer {
    private final ConfigurableRenderer renderer;

    public OrderBookDescriptionRenderer() {
        // One renderer instance is reused for every non-component cell, so its color getter is set
        // only once.
        renderer = UIName.set(new ConfigurableRenderer(), "OrderBookDescriptionRenderer.1");
        final SingleResourceGetter<ComponentColorScheme> colorGetter =
            new SingleResourceGetter<>((laf) -> laf.getColorScheme().getTableCellRendererColorScheme());
        renderer.setColorSchemeGetter(colorGetter);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Component values are returned unchanged, without the renderer's colors.
        if (value instanceof Component) {
            return (Component) value;
        } else {
            return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}
