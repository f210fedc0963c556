/*
 * Deletes a message through its tab, offered only when the base checks pass and the message source
 * is NATIVE.
 */
package com.fenvetro.tos.ui.user.thinkstuff;

import com.fenvetro.tos.messages.ThinkStuffMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ThinkStuffActionItem;
import com.fenvetro.tos.ui.user.util.text.Actions;

public class ThinkStuffDeleteActionItem extends ThinkStuffActionItem {

    public ThinkStuffDeleteActionItem(ContextDescriptor cd) {
        super(Actions.DELETE, DELETE_MESSAGE, cd);
    }

    @Override
    public void executeAction(ActionContext context) {

        if (isAvailableFor(context)) {

            // Data and container are the panel and tab the admin message listener puts into its
            // context.
            MessageControl data = (MessageControl) context.getData();
            ThinkStuffTab dataContainer = (ThinkStuffTab) context.getDataContainer();

            dataContainer.deleteMessage(data.getMessage());
        }
    }

    @Override
    protected boolean isAvailableFor(ActionContext context) {
        return super.isAvailableFor(context) && getMessage(context).getSource() == ThinkStuffMessage.Source.NATIVE;
    }
}
