/*
 * Renames a shared item from a text dialog: the entered name is validated, any overwrite is
 * confirmed, and the rename is then handed to the wrapped OnImportSharedItemAction. The item's
 * current name is fixed at construction as defaultName. Validation and item type also come from
 * the wrapped action. applyText returns true only when the rename call completes; an invalid name,
 * a declined overwrite or a thrown exception each return false.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;

/**
 * Provides common functionality and a base class for actions that rename shared item.
 */
public class RenameSharedItemAction implements ItemNameValidator, TextDialog.TextDialogAction {
    private static final Logging log = Logging.getLogging(RenameSharedItemAction.class);

    private static final String INVALID_NAME_TITLE = LocalizerHook
        .getString_u("userbase.sharedconfiguration.actions.RenameSharedItemAction.InvalidNameTitle", "Invalid name");
    private static final String FAILED_TO_RENAME = LocalizerHook
        .getString_u("userbase.sharedconfiguration.actions.RenameSharedItemAction.FailedToRename", "Failed to rename shared item '%s'");

    /**
     * Supplies name validation, the conflict check, overwrite confirmation and the rename itself.
     */
    private final OnImportSharedItemAction onImportAction;
    /**
     * The name being replaced; it is passed as the old name to rename and appears in the failure
     * message.
     */
    protected final String defaultName;

    protected RenameSharedItemAction(OnImportSharedItemAction onImportAction, String defaultName) {
        this.onImportAction = onImportAction;
        this.defaultName = defaultName;
    }

    @Override
    public boolean applyText(String text, Component parent) {
        //verify name is valid
        String nameValidationErrorMessage = validateItemName(text);
        // An empty validation message means the name passed; any other message is shown as an
        // error and the rename stops.
        if (!Util.isEmpty(nameValidationErrorMessage)) {
            Dialogs.showError(Dialogs.getSharedOwnerFrame(), nameValidationErrorMessage, INVALID_NAME_TITLE);
            return false;
        }
        //if name already exists, ask for overriding old name
        if (onImportAction.checkOverwriteConflict(text)) {
            // A declined overwrite returns false before rename is called, so nothing changes.
            if (!onImportAction.doConfirmOverwrite(text)) {
                return false;
            }
        }
        //rename with new name
        try {
            onImportAction.rename(defaultName, text);
        } catch (Exception e) {
            // The message is built from the old name, not the requested one.
            String error = String.format(FAILED_TO_RENAME, defaultName);
            Dialogs.showError(Dialogs.getSharedOwnerFrame(), error);
            log.error(error, e);
            return false;
        }
        return true;
    }

    @Override
    public String validateItemName(String text) {
        return onImportAction.validateItemName(text);
    }

    public SharedConfigType getItemType() {
        return onImportAction.getItemType();
    }
}
