/*
 * Serves as the base for chat actions. It fixes the generic context type to ChatContext and builds
 * a fresh one from each ActionContext, so subclasses work with a resolved chat state, user and
 * message. It also declares the chat action keys; all of them use ActionGroup.LOCAL, and their
 * integers are distinct and rise in declaration order from 150 to 272.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.GenericActionItem;

public abstract class ChatActionItem extends GenericActionItem<ChatContext> {

    public static final ActionKey VIEW_USER_PROFILE = new ActionKey("VIEW_USER_PROFILE", ActionGroup.LOCAL, 150);
    public static final ActionKey ASSIGN = new ActionKey("ASSIGN", ActionGroup.LOCAL, 200);
    public static final ActionKey TAKE = new ActionKey("TAKE", ActionGroup.LOCAL, 205);
    public static final ActionKey SHOW = new ActionKey("SHOW", ActionGroup.LOCAL, 210);
    public static final ActionKey SHOW_SUPPORT_HISTORY = new ActionKey("SHOW_SUPPORT_HISTORY", ActionGroup.LOCAL, 211);
    public static final ActionKey MODERATED = new ActionKey("MODERATED", ActionGroup.LOCAL, 215);
    public static final ActionKey CALL_USER = new ActionKey("CALL_USER", ActionGroup.LOCAL, 217);
    public static final ActionKey ASK_RESUME_REQUEST = new ActionKey("ASK_RESUME_REQUEST", ActionGroup.LOCAL, 221);
    public static final ActionKey CANCEL_REQUEST = new ActionKey("CANCEL_REQUEST", ActionGroup.LOCAL, 230);
    public static final ActionKey IGNORE_USER = new ActionKey("IGNORE_USER", ActionGroup.LOCAL, 240);
    public static final ActionKey IGNORE_ALL_USERS = new ActionKey("IGNORE_ALL_USERS", ActionGroup.LOCAL, 242);
    public static final ActionKey IGNORE_NO_USERS = new ActionKey("IGNORE_NO_USERS", ActionGroup.LOCAL, 244);
    public static final ActionKey DISABLE_USER = new ActionKey("DISABLE_USER", ActionGroup.LOCAL, 250);
    public static final ActionKey APPROVE_MESSAGE = new ActionKey("APPROVE_MESSAGE", ActionGroup.LOCAL, 260);
    public static final ActionKey CENSOR_MESSAGE = new ActionKey("CENSOR_MESSAGE", ActionGroup.LOCAL, 270);
    public static final ActionKey SHOW_SUPPORT_FRAME = new ActionKey("SHOW_SUPPORT_FRAME", ActionGroup.LOCAL, 271);
    public static final ActionKey SHOW_CHAT_FRAME = new ActionKey("SHOW_CHAT_FRAME", ActionGroup.LOCAL, 272);

    /**
     * Passes only the name, with no action key or context descriptor.
     */
    protected ChatActionItem(String name) {
        super(name);
    }

    /**
     * The superclass takes the arguments in a different order: descriptor, then key, then name.
     */
    protected ChatActionItem(String name, ActionKey actionKey, ContextDescriptor cd) {
        super(cd, actionKey, name);
    }

    /**
     * Builds a new ChatContext on every call, so the chat state, user and message are looked up
     * afresh each time.
     */
    @Override
    protected ChatContext getContext(ActionContext actionContext) {
        return new ChatContext(actionContext);
    }
}
