/*
 * Copies the URL of a received-lineage line to the clipboard through a hidden, fully selected text
 * field. It then reports the copy and shows the non-modal dialog confirming the link.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigReceivedLineageLine;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigurationsClickStreamReporter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

import javax.swing.JTextField;

public class CopyReceivedLineageLinkActionItem extends SharedConfigReceivedLineageColActionItem {
    public static final ActionKey KEY = new ActionKey("COPY_RECEIVED_SHARED_CONFIG_LINK", ActionGroup.HIDDEN, 0);

    @Override
    public void executeAction(ActionContext actionContext) {
        SharedConfigReceivedLineageLine line = getSelectedItem(actionContext);
        // The field exists only to reach the clipboard and is never added to a window.
        JTextField textField = UIName.set(new JTextField(line.getUrl()), "CopyReceivedLinkActionItem.1");
        // Selecting 0 through the URL length makes copy() take the whole URL rather than nothing.
        textField.setSelectionStart(0);
        textField.setSelectionEnd(line.getUrl().length());
        textField.copy();
        // Reports the line before the confirmation dialog opens; that dialog does not block.
        SharedConfigurationsClickStreamReporter.reportCopyLink(actionContext.getContextDescriptor(), line);
        CopyLinkActionInformer.showLinkInfo(actionContext.getContextDescriptor(), line.getUrl());
    }
}
