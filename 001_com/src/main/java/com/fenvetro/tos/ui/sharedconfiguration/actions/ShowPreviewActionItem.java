/*
 * Opens a ShareConfigDialog for the first selected shared config item, on a double-click only.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigDialog;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

public class ShowPreviewActionItem extends SharedConfigColumnActionItem {
    public static final ActionKey KEY = new ActionKey("SHOW_SHARED_ITEM_PREVIEW", ActionGroup.HIDDEN, 0);

    public ShowPreviewActionItem() {
        super();
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        // The context must carry a mouse event here, since its click count is read at once.
        int clickCount = actionContext.getMouseEvent().getClickCount();
        // Single clicks return without effect; a count of two or more opens the dialog.
        if (clickCount < 2) {
            return;
        } else {
            SharedConfigItem selectedItem = getSelectedItem(actionContext);
            new ShareConfigDialog(actionContext.getContextDescriptor(), selectedItem).show();
        }
    }
}
