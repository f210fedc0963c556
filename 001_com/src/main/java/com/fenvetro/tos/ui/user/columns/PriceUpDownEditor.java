package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TwoStageCellEditor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.user.util.PriceUpDownControl;
import com.fenvetro.tos.ui.user.util.PriceUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;

import javax.swing.JTable;

/**
 * Price spinner that serves as a two-stage cell editor and tracks whether text is being typed.
 */
public class PriceUpDownEditor extends PriceUpDownControl<Number>
    implements TwoStageCellEditor
{
    private final SpinnerTextFieldInputTracker textInputTracker = new SpinnerTextFieldInputTracker(this);

    public PriceUpDownEditor(PriceUpDownModel priceModel) {
        super((AbstractUpDownSpinnerModel) priceModel);
        setBorder(new SeahorseTableFocusBorder());
    }

    /**
     * The flag is cleared before ending the edit. It is false afterwards even if stopCellEditing
     * returns false and editing continues.
     */
    @Override
    public void cancelCellEditing() {
        textInputTracker.setInputInProgress(false);
        super.cancelCellEditing();
    }

    @Override
    public boolean stopCellEditing() {
        textInputTracker.setInputInProgress(false);
        return super.stopCellEditing();
    }

    @Override
    public boolean isTextInputInProgress() {
        return textInputTracker.isInputInProgress();
    }

    /**
     * Every cell is edited by this one spinner, so its own UI serves any row and column.
     */
    @Override
    public SeahorseSpinnerUI getSpinnerUI(JTable table, int row, int column) {
        // The cast goes through Object because the declared type of getUI() cannot be cast
        // directly.
        return (SeahorseSpinnerUI) (Object) getUI();
    }
}
