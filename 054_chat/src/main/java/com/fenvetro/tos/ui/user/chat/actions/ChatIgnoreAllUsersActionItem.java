/*
 * Offers "Exclude all users" on a user-name click and asks the chat central to hide every user of
 * the clicked user's chat.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.chat.actions.ChatContext.ActionPoint;

public class ChatIgnoreAllUsersActionItem extends ChatActionItem {

    public static final String EXCLUDE_ALL_USERS = LocalizerHook.getString_u("userchat.chat.actions.ChatIgnoreAllUsersActionItem.ExcludeAllUsers", "Exclude all users");

    public ChatIgnoreAllUsersActionItem() {
        super(EXCLUDE_ALL_USERS);
    }

    @Override
    public void executeAction(ActionContext context, ChatContext ctx) {
        ctx.getCentral().hideAllUsers(ctx.getUser().getChatId());
    }

    /**
     * No initialization or access check here; the click point alone decides.
     */
    @Override
    public boolean isActionAvailable(ChatContext ctx) {
        return ctx.checkActionPoint(ActionPoint.USER_NAME, ActionPoint.SUPPORT_USER_NAME);
    }
}
