/*
 * Base for the modal, non-resizable dialogs that LowMemoryAction offers. Showing packs the dialog
 * and centres it on screen. Disposing hands the dialog back to its LowMemoryAction so that a later
 * dialog can be created.
 */
package com.fenvetro.tos.ui.selfmonitoring;

import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;

import java.awt.Dialog;
import java.awt.Window;

abstract class AbstractLowMemoryActionDialog extends PreconfiguredDialog implements DialogAction {
    protected final LowMemoryAction action;

    protected AbstractLowMemoryActionDialog(Window owner, LowMemoryAction action, String title) {
        super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        this.action = action;
        setResizable(false);
    }

    @Override
    public void showDialogAndPerform() {
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    @Override
    public void dispose() {
        super.dispose();
        // This runs after super.dispose. resetDialogAction clears the action's current dialog only
        // if it is still this one.
        action.resetDialogAction(this);
    }
}
