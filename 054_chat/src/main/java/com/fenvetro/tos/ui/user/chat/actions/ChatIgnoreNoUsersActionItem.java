/*
 * Offers "Include all users" on a user-name click and asks the chat central to show every user
 * again in the clicked user's chat.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.chat.actions.ChatContext.ActionPoint;

public class ChatIgnoreNoUsersActionItem extends ChatActionItem {
    
    public static final String INCLUDE_ALL_USERS = LocalizerHook.getString_u("userchat.chat.actions.ChatIgnoreNoUsersActionItem.IncludeAllUsers", "Include all users");

    public ChatIgnoreNoUsersActionItem() {
        super(INCLUDE_ALL_USERS);
    }

    @Override
    public void executeAction(ActionContext context, ChatContext ctx) {
        ctx.getCentral().showAllUsers(ctx.getUser().getChatId());
    }

    /**
     * Only the click point is checked, with no initialization or access test.
     */
    @Override
    public boolean isActionAvailable(ChatContext ctx) {
        return ctx.checkActionPoint(ActionPoint.USER_NAME, ActionPoint.SUPPORT_USER_NAME);
    }
}
