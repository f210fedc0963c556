/*
 * A confirmation dialog model that disables the save and delete buttons it is asked to prepare and
 * leaves the rest of the base model unchanged.
 */
package com.fenvetro.tos.ui.user.oeditor;

import javax.swing.JButton;

public class DetachedOrderConfirmationDialogModel extends OrderConfirmationDialogModel {

    @Override
    public void prepareSaveButton(JButton saveButton) {
        saveButton.setEnabled(false);
    }

    @Override
    public void prepareDeleteButton(JButton deleteButton) {
        deleteButton.setEnabled(false);
    }

}
