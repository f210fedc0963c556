/*
 * Turns any JComponent into a table cell renderer: the supplied consumer writes each cell value
 * into the component, then its focus border is marked focused or not before the same component is
 * returned.
 */
package com.fenvetro.tos.ui.user.columns.renderer;

import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;

import java.awt.Component;
import java.util.function.BiConsumer;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class FocusableCellRenderer<T extends JComponent> implements TableCellRenderer {

    private final T viewComponent;
    private final BiConsumer<T, Object> valueConsumer;

    public FocusableCellRenderer(T viewComponent, BiConsumer<T, Object> valueConsumer) {
        this.viewComponent = viewComponent;
        this.valueConsumer = valueConsumer;

        viewComponent.setBorder(new SeahorseTableFocusBorder());
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        valueConsumer.accept(viewComponent, value);
        ((SeahorseTableFocusBorder) viewComponent.getBorder()).setFocused(hasFocus);
        return viewComponent;
    }
}
