/*
 * Offers "Call user" in a chat's action menu and sends a call request for the chat owner and chat
 * id through the chat central.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.ui.user.actions.ActionContext;

public class ChatCallUserActionItem extends ChatActionItem {
    
    public static final String CALL_USER_STR = LocalizerHook.getString_u("userchat.chat.actions.ChatCallUserActionItem.CallUserStr", "Call user");

    public ChatCallUserActionItem() {
        super(CALL_USER_STR);
    }

    @Override
    public void executeAction(ActionContext context, ChatContext ctx) {
        ctx.getCentral().callUser(ctx.getState().getOwnerId(), ctx.getState().getChatId());
    }

    /**
     * Shown only for an initialized non-public chat, to a user who is not its owner and has
     * CONTROL access.
     */
    @Override
    public boolean isActionAvailable(ChatContext ctx) {
        return ctx.isInitialized() && ctx.isNonPublicChat() && !ctx.isOwner() && ctx.hasAccess(ChatAccess.CONTROL);
    }

}
