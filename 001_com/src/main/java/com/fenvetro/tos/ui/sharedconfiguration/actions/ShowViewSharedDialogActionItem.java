/*
 * Opens a ViewSharedConfigItemDialog on the URL of the first selected shared config item.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.sharedconfiguration.view.ViewSharedConfigItemDialog;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;

public class ShowViewSharedDialogActionItem extends SharedConfigColumnActionItem {
    public static final ActionKey KEY = new ActionKey("SHOW_VIEW_SHARED_DIALOG", ActionGroup.HIDDEN, 0);

    public ShowViewSharedDialogActionItem() {
        super();
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        SharedConfigItem selectedItem = getSelectedItem(actionContext);
        try {
            // A malformed URL string is caught below, so no dialog opens and nothing is shown or
            // logged.
            URL url = new URL(selectedItem.getUrl());
            // The dialog's owner is the clicked component, or null when the context has no mouse
            // event.
            Component owner = actionContext.getMouseEvent() != null ? actionContext.getMouseEvent().getComponent() : null;
            UIName.set(new ViewSharedConfigItemDialog(owner, actionContext.getContextDescriptor(), url), "ShowViewSharedDialogActionItem.1")
                .showDialog();
        } catch (MalformedURLException ignored) {
        }
    }
}
