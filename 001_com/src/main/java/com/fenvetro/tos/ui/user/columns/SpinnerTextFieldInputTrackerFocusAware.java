/*
 * Mirrors the input flag onto a table focus border, so the cell draws as focused while the user is
 * typing in a spinner and stops when the flag is cleared.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.ui.seahorselaf.controls.table.border.TableFocusBorder;

import javax.swing.JSpinner;

public class SpinnerTextFieldInputTrackerFocusAware extends SpinnerTextFieldInputTracker {
    private final TableFocusBorder focusBorder;

    public SpinnerTextFieldInputTrackerFocusAware(TableFocusBorder focusBorder, JSpinner... spinners) {
        super(spinners);
        this.focusBorder = focusBorder;
    }

    @Override
    public void setInputInProgress(boolean inputInProgress) {
        super.setInputInProgress(inputInProgress);
        focusBorder.setFocused(inputInProgress);
    }
}
