/*
 * Flat combo box styled for use inside table cells, with table cell colors and an item renderer
 * that uses table cell sizing. Two factories build an editor variant and a renderer variant, both
 * bordered with a table focus border; only the editor's border is marked focused.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table.renderer;

import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;

import java.util.Vector;

import javax.swing.ComboBoxModel;

public class TableCellComboBox<E> extends FlatComboBox<E> {

    public TableCellComboBox(ComboBoxModel<E> model) {
        super(model);
    }

    public TableCellComboBox(E[] items) {
        super(items);
    }

    public TableCellComboBox(Vector<E> items) {
        super(items);
    }

    public TableCellComboBox() {
        super();
    }

    @Override
    protected void initialize() {
        // This override replaces the superclass initialize, so table colors and
        // TableCellComboBoxRenderer are used in place of its setup.
        setColorSchemeGetter(SeahorseTableDefaults.TABLE_CELL_COMBOBOX_COLOR_SCHEME_GETTER);
        setRenderer(new TableCellComboBoxRenderer());
    }

    /**
     * Editor variant: its border shows focus from the start, as an editing cell is the focused
     * one.
     */
    public static <T> CustomComboBox<T> createEditorComboBox(T... values) {
        SeahorseTableFocusBorder focusBorder = new SeahorseTableFocusBorder();
        focusBorder.setFocused(true);
        CustomComboBox<T> combo = new TableCellComboBox<>(values);
        combo.setBorder(focusBorder);
        return combo;
    }

    /**
     * Renderer variant: the border is left in its initial unfocused state.
     */
    public static <T> CustomComboBox<T> createRendererComboBox(T... values) {
        CustomComboBox<T> combo = new TableCellComboBox<>(values);
        combo.setBorder(new SeahorseTableFocusBorder());
        return combo;
    }
}
