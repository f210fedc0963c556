/*
 * Base for local actions on a single ThinkStuff message. It declares the keys for opening a link,
 * investigating, editing and deleting a message. Its menu entry is hidden unless the context data
 * is a MessageControl held by a ThinkStuffTab. getMessage reads the message from that control, so
 * it depends on the same check having passed.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.messages.ThinkStuffMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.thinkstuff.MessageControl;
import com.fenvetro.tos.ui.user.thinkstuff.ThinkStuffTab;

import javax.swing.JMenuItem;

public class ThinkStuffActionItem extends AbstractActionItem {
    /**
     * OPEN_LINK and INVESTIGATE are both built with 230 as the third argument.
     */
    public static final ActionKey OPEN_LINK = new ActionKey("OPEN_URL", ActionGroup.LOCAL, 230);
    public static final ActionKey INVESTIGATE = new ActionKey("Investigate", ActionGroup.LOCAL, 230);
    public static final ActionKey EDIT_MESSAGE = new ActionKey("EditMessage", ActionGroup.LOCAL, 231);
    public static final ActionKey DELETE_MESSAGE = new ActionKey("DeleteMessage", ActionGroup.LOCAL, 232);

    protected ThinkStuffActionItem(String name, ActionKey key, ContextDescriptor cd) {
        super(cd, key, name);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext context) {
        // Returns null instead of a menu item when the data or its container is of the wrong kind.
        if (!isAvailableFor(context))
            return null;
        return super.createActionMenu(context);
    }

    protected boolean isAvailableFor(ActionContext context) {
        Object data = context.getData();
        Object container = context.getDataContainer();
        return data != null && container != null
                && (data instanceof MessageControl)
                        && (container instanceof ThinkStuffTab);
    }

    protected ThinkStuffMessage getMessage(ActionContext context) {
        // The cast throws ClassCastException when the data is not a MessageControl, so call this
        // only after isAvailableFor returns true.
        MessageControl data = (MessageControl)context.getData();
        return data.getMessage();
    }
}
