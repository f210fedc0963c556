/*
 * Copies the selected lineage line's URL to the system clipboard, reports the copy to the
 * click-stream reporter, then shows a non-modal dialog confirming the copied link.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLine;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigurationsClickStreamReporter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

import javax.swing.JTextField;

public class CopyLineageLinkActionItem extends SharedConfigLineageColActionItem {
    public static final ActionKey KEY = new ActionKey("COPY_SHARED_CONFIG_LINK", ActionGroup.HIDDEN, 0);

    @Override
    public void executeAction(ActionContext actionContext) {
        SharedConfigLineageLine line = getSelectedItem(actionContext);

        // The text field is never shown; it only holds the URL so that its copy() can place the
        // text on the clipboard.
        JTextField textField = UIName.set(new JTextField(line.getUrl()), "CopyLinkActionItem.1");
        // copy() transfers only the selected text, so the selection must run from 0 to the full
        // URL length.
        textField.setSelectionStart(0);
        textField.setSelectionEnd(line.getUrl().length());
        textField.copy();
        // Reporting comes after the copy and before the confirmation dialog opens.
        SharedConfigurationsClickStreamReporter.reportCopyLink(actionContext.getContextDescriptor(), line);
        CopyLinkActionInformer.showLinkInfo(actionContext.getContextDescriptor(), line.getUrl());
    }

}
