/*
 * Offers "Cancel support request" for an open non-public chat and closes it by sending the chat
 * central an updated state with status CLOSED.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.ui.user.actions.ActionContext;

/**
 * Represents an action for canceling support requests.
 */
public class ChatCancelRequestActionItem extends ChatActionItem {
    public static final String CANCEL_SUPPORT_REQUEST = LocalizerHook.getString_u("userchat.chat.actions.ChatCancelRequestActionItem.CancelSupportRequest",
            "Cancel support request");

    public ChatCancelRequestActionItem() {
        super(CANCEL_SUPPORT_REQUEST);
    }

    @Override
    public void executeAction(ActionContext context, ChatContext ctx) {
        // The status is set on a new ChatState built from the current one, not on the context's
        // own state object; the central receives the changed copy.
        ChatState state = new ChatState(ctx.getState());
        state.setStatus(ChatStatus.CLOSED);
        ctx.getCentral().updateChat(state);
    }

    /**
     * Needs MODERATE access, and hides itself once the chat is already closed.
     */
    @Override
    public boolean isActionAvailable(ChatContext ctx) {
        return ctx.isInitialized() && ctx.isNonPublicChat() && !ctx.isClosed()
                && ctx.hasAccess(ChatAccess.MODERATE);
    }
}
