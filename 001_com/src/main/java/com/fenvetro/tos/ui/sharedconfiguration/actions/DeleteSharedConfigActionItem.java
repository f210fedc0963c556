/*
 * Permanently deletes the selected shared configuration item, by its id, after a yes/no
 * confirmation, using the admin central stored in the action's context. The central is looked up
 * before the dialog appears. A context without an admin central fails with IllegalStateException
 * before the user is asked anything.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.centrals.config.AdminSharedConfigCentral;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;

import javax.swing.JOptionPane;

public class DeleteSharedConfigActionItem extends SharedConfigColumnActionItem {
    public static final ActionKey KEY = new ActionKey("DELETE_SHARED_CONFIG", ActionGroup.HIDDEN, 0);

    @Override
    public void executeAction(ActionContext actionContext) {
        SharedConfigItem selectedItem = getSelectedItem(actionContext);
        ContextDescriptor cd = actionContext.getContextDescriptor();
        // The key's getValue is an unchecked generic call; its result is used only through the
        // base central type.
        @SuppressWarnings("unchecked")
        BaseSharedConfigCentral central = AdminSharedConfigCentral.ADMIN_CENTRAL_KEY.getValue(cd);
        if (central == null)
            throw new IllegalStateException("AdminSharedConfigCentral is not initialized in current context.");
        // The dialog has no parent component; any answer other than Yes, including closing the
        // dialog, leaves the item in place.
        int confirmOption = Dialogs.showConfirm(null, ASK_CONFIRM, CONFIRM_DELETE, JOptionPane.YES_NO_OPTION);
        if (confirmOption == JOptionPane.YES_OPTION)
            central.removeItemById(selectedItem.getId());
    }

    /**
     * Localized confirmation texts with English fallbacks, passed to the confirm dialog.
     */
    private static final String ASK_CONFIRM = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.actions.DeleteSharedConfigActionItem.AskConfirm",
        "Do you really want to permanently delete this item?");
    private static final String CONFIRM_DELETE = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.actions.DeleteSharedConfigActionItem.ConfirmDelete",
        "Confirm Permanent Deletion");
}
