/*
 * Opens a ShareConfigDialog for the shared config item behind the first selected lineage line.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigDialog;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLine;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

public class ShowPreviewLineageActionItem extends SharedConfigLineageColActionItem {
    public static final ActionKey KEY = new ActionKey("SHOW_SHARED_LINEAGE_ITEM_PREVIEW", ActionGroup.HIDDEN, 0);

    public ShowPreviewLineageActionItem() {
        super();
    }

    @Override
    public void executeAction(ActionContext actionContext) {
            // There is no click-count check here, so any run of the action opens the dialog.
            SharedConfigLineageLine selectedItem = getSelectedItem(actionContext);
            // The dialog gets the line's underlying SharedConfigItem, not the line itself.
            new ShareConfigDialog(actionContext.getContextDescriptor(), selectedItem.getSharedConfigItem()).show();
    }
}
