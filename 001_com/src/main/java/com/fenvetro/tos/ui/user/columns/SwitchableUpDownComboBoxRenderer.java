/*
 * Renders editable cells with a shared combo box. Cells that switchToSpinner accepts, by default
 * the read-only ones, are handed to the up-down renderer it extends. The inherited focus border is
 * given to both the box and the spinner and is updated on each render.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DummyUpDownSpinnerModel;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;

public class SwitchableUpDownComboBoxRenderer<E, C extends JComboBox<E>, M extends SpinnerModeInterface> extends SwitchableUpDownRenderer<E, M> {
    protected final C comboBox;

    public SwitchableUpDownComboBoxRenderer(C comboBox) {
        this(comboBox, (UpDownTableCellSpinner) UIName.set(new UpDownTableCellSpinner(new DummyUpDownSpinnerModel()), "SwitchableUpDownComboBoxRenderer.1"));
    }

    public SwitchableUpDownComboBoxRenderer(C comboBox, UpDownTableCellSpinner<E, M, ? extends AbstractUpDownSpinnerModel<E>> spinner) {
        super(spinner);
        this.comboBox = comboBox;
        comboBox.setBorder(focusBorder);
    }

    public void updateUI() {
        super.updateUI();
        if (comboBox != null) {
            LAFUtil.updateComponentTreeUI(comboBox);
        }
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {

        // When true, the parent decides: for a read-only cell it returns its plain node-table
        // rendering, and for an editable one its spinner.
        if (switchToSpinner(table, row, column)) {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        // The shared border is changed before the box is returned, so it paints this cell's focus
        // state.
        focusBorder.setFocused(hasFocus);
        focusBorder.setError(comboBox);
        // Standard JComboBox behavior: in a non-editable box, a value missing from the list leaves
        // the previous selection in place.
        comboBox.setSelectedItem(value);
        return comboBox;
    }

    /**
     * Override point: a subclass that returns true for editable cells makes those cells render
     * through the parent's spinner path.
     */
    protected boolean switchToSpinner(JTable table, int row, int column) {
        return !table.isCellEditable(row, column);
    }
}
