/*
 * Copies the URL of the selected shared configuration item to the clipboard through a hidden text
 * field, without the reporting or confirmation dialog used by the lineage copy actions.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

import javax.swing.JTextField;

public class CopyLinkActionItem extends SharedConfigColumnActionItem {
    public static final ActionKey KEY = new ActionKey("COPY_SHARED_CONFIG_LINK", ActionGroup.HIDDEN, 0);

    @Override
    public void executeAction(ActionContext actionContext) {
        String url = getSelectedItem(actionContext).getUrl();
        JTextField textField = UIName.set(new JTextField(url), "CopyLinkActionItem.1");
        // copy() acts on the selection only, so the whole URL is selected first.
        textField.setSelectionStart(0);
        textField.setSelectionEnd(url.length());
        textField.copy();
    }

}
