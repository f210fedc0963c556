/*
 * Base for user-group actions, defining keys for clients and user chats. getUserKey gives the
 * first user key in the action context, or null when that list is empty.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class UserActionItem extends AbstractActionItem {
    public static final ActionKey CLIENTS = new ActionKey("CLIENTS", ActionGroup.USER, 100);
    public static final ActionKey USER_CHATS = new ActionKey("USER_CHATS", ActionGroup.USER, 110);

    protected UserActionItem(String name, ActionKey key, ContextDescriptor cd) {
        super(cd, key, name);
    }

    protected UserKey getUserKey(ActionContext action_context) {
        // When several user keys are present, only the first is used.
        return action_context.getUserKeys().isEmpty() ? null : action_context.getUserKeys().get(0);
    }
}
