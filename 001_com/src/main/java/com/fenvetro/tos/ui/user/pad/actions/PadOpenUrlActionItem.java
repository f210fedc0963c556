/*
 * Opens the first URL in the action context. URLs that ShareConfigUtil marks as shared
 * configuration items open a ViewSharedConfigItemDialog with a reporter attached; any other URL
 * goes to Browser.openURL. The menu item appears only when the context holds a URL.
 */
package com.fenvetro.tos.ui.user.pad.actions;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.analytics.reporters.ViewSharedConfigReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigUtil;
import com.fenvetro.tos.ui.sharedconfiguration.view.ViewSharedConfigItemDialog;
import com.fenvetro.tos.ui.user.actions.ActionContext;

import java.awt.Component;
import java.net.URL;

import javax.swing.JMenuItem;

public class PadOpenUrlActionItem extends PadActionItem {

    // ------------------------------- CONSTANTS -----------------------------

    private static final String ACTION_NAME = LocalizerHook.getString_u(
        "userbase.pad.actions.PadOpenUrlActionItem.ActionName", "Open URL");

    // ---------------------------- CONSTRUCTORS -----------------------------

    public PadOpenUrlActionItem() {
        // The item carries the OPEN_URL cursor from CursorInfo.
        super(ACTION_NAME, CursorInfo.OPEN_URL.getCursor());
    }

    // -------------------------------- METHODS ------------------------------

    public void executeAction(ActionContext actionContext) {
        // Only the first URL is used; an empty list leaves the action with nothing to do.
        URL url = actionContext.getURLs().isEmpty() ? null : actionContext.getURLs().get(0);
        if (url == null) {
            return;
        }

        if (ShareConfigUtil.isSharedConfigurationItemUrl(url)) {
            // The dialog's owner is the component under the mouse event, or null when the context
            // has no mouse event.
            Component owner = actionContext.getMouseEvent() != null ? actionContext.getMouseEvent().getComponent() : null;
            // UIName.set is used as an expression, and its result is the dialog shown below, under
            // the name "PadOpenUrlActionItem.1".
            ViewSharedConfigItemDialog dialog = UIName.set(
                    new ViewSharedConfigItemDialog(
                            owner,
                            actionContext.getContextDescriptor(),
                            url,
                            actionContext.getChatDescription()
                    ),
                    "PadOpenUrlActionItem.1"
            );
            // The reporter is attached before showDialog, so it is already listening when the
            // dialog opens.
            new ViewSharedConfigReporter(actionContext.getContextDescriptor()).listen(dialog);
            dialog.showDialog();
        } else {
            // Any URL that is not a shared configuration item is opened by its external string
            // form.
            String ext = url.toExternalForm();
            Browser.openURL(ext);
        }
    }

    public JMenuItem createActionMenu(ActionContext action_context) {
        // With no URL the item is omitted rather than shown disabled.
        URL url = action_context.getURLs().isEmpty() ? null : action_context.getURLs().get(0);
        if (url == null) {
            return null;
        }

        return createSimpleActionMenu(action_context);
    }
}
