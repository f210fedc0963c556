/*
 * Starts editing a message in its tab, offered only when the base checks pass and the message
 * source is NATIVE.
 */
package com.fenvetro.tos.ui.user.thinkstuff;

import com.fenvetro.tos.messages.ThinkStuffMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ThinkStuffActionItem;
import com.fenvetro.tos.ui.user.util.text.Actions;

public class ThinkStuffEditActionItem extends ThinkStuffActionItem {

    public ThinkStuffEditActionItem(ContextDescriptor cd) {
        super(Actions.EDIT, EDIT_MESSAGE, cd);
    }

    @Override
    public void executeAction(ActionContext context) {

        if (isAvailableFor(context)) {

            MessageControl messageControl = (MessageControl) context.getData();
            ThinkStuffTab dataContainer = (ThinkStuffTab) context.getDataContainer();

            // The panel is handed over along with the message, so the tab can tie the edit to the
            // control showing it.
            dataContainer.startEditing(messageControl.getMessage(), messageControl);
        }
    }

    @Override
    protected boolean isAvailableFor(ActionContext context) {

        return super.isAvailableFor(context) && getMessage(context).getSource() == ThinkStuffMessage.Source.NATIVE;
    }
}
