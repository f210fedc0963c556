/*
 * Offers a per-user exclude/include entry on a user-name click. The label comes from whether the
 * chat central currently hides that user in that chat, and the action passes the clicked user to
 * the central's hideChatUser.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.chat.actions.ChatContext.ActionPoint;

public class ChatIgnoreUserActionItem extends ChatActionItem {

    public static final String INCLUDE_USER = LocalizerHook.getString_u("userchat.chat.actions.ChatIgnoreUserActionItem.IncludeUser", "Include user");
    public static final String EXCLUDE_USER = LocalizerHook.getString_u("userchat.chat.actions.ChatIgnoreUserActionItem.ExcludeUser", "Exclude user");

    public ChatIgnoreUserActionItem() {
        super("");
    }

    @Override
    public void executeAction(ActionContext context, ChatContext ctx) {
        ctx.getCentral().hideChatUser(ctx.getUser());
    }

    /**
     * The label is computed on each call: a hidden user shows "Include user", any other user shows
     * "Exclude user".
     */
    @Override
    protected String getName(ChatContext ctx) {
        return ctx.getCentral().isChatUserHidden(ctx.getUser().getChatId(), ctx.getUser().getUserId())
                ? INCLUDE_USER : EXCLUDE_USER;
    }

    /**
     * Only the click point is checked.
     */
    @Override
    public boolean isActionAvailable(ChatContext ctx) {
        return ctx.checkActionPoint(ActionPoint.USER_NAME, ActionPoint.SUPPORT_USER_NAME);
    }
}
