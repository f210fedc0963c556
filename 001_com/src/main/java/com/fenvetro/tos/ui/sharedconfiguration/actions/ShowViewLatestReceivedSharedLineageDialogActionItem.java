/*
 * For a received lineage line, opens a view dialog on the newest version of the shared item and
 * reports that to the click stream. It acts only on a shown parent line that is subscribed and can
 * be updated. The newest item is looked up through the line's owning model, and its URL string is
 * parsed before the dialog is built.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigReceivedLineageLine;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigurationsClickStreamReporter;
import com.fenvetro.tos.ui.sharedconfiguration.view.ViewSharedConfigItemDialog;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;

public class ShowViewLatestReceivedSharedLineageDialogActionItem extends SharedConfigReceivedLineageColActionItem {
    public static final ActionKey KEY = new ActionKey("SHOW_VIEW_LATEST_RECEIVED_SHARED_LINEAGE_DIALOG", ActionGroup.HIDDEN, 0);

    public ShowViewLatestReceivedSharedLineageDialogActionItem() {
        super();
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        SharedConfigReceivedLineageLine selectedItem = getSelectedItem(actionContext);
        // If any of the three conditions fails, the action returns without opening or reporting
        // anything.
        if (!selectedItem.isShownParentLine() || !selectedItem.isSubscribed() || !selectedItem.canBeUpdated()) {
            return;
        }
        SharedConfigItem latestConfigItem = selectedItem.getOwningModel().getLatestConfigItem(selectedItem);
        try {
            URL url = new URL(latestConfigItem.getUrl());
            // The dialog's owner is the clicked component, or null when the context has no mouse
            // event.
            Component owner = actionContext.getMouseEvent() != null ? actionContext.getMouseEvent().getComponent() : null;
            UIName.set(new ViewSharedConfigItemDialog(owner, actionContext.getContextDescriptor(), url), "ShowViewSharedDialogActionItem.1")
                .showDialog();
            // The report runs after showDialog returns, and only when the URL parsed.
            SharedConfigurationsClickStreamReporter.reportShowLatestReceivedItem(actionContext.getContextDescriptor(), selectedItem);
        } catch (MalformedURLException ignored) {
        }
    }
}
