/*
 * Renders volatility adjustment cells with an up/down spinner on a DummyUpDownSpinnerModel, and
 * gives the parent's spinner UI only to cells the table reports as editable.
 */
package com.fenvetro.tos.ui.user.columns.simulated;

import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;
import com.fenvetro.tos.ui.user.columns.SwitchableUpDownRenderer;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DummyUpDownSpinnerModel;

import javax.swing.JTable;

public class VolatilityAdjustmentRenderer extends SwitchableUpDownRenderer {

    public VolatilityAdjustmentRenderer() {
        super(new UpDownTableCellSpinner((AbstractUpDownSpinnerModel) new DummyUpDownSpinnerModel()));
    }

    @Override
    public SeahorseSpinnerUI getSpinnerUI(JTable table, int row, int column) {
        // non-editable cells get no spinner UI
        return table.isCellEditable(row, column) ? super.getSpinnerUI(table, row, column) : null;
    }
}
