/*
 * Applies a fixed message status to a clicked chat message and sends the rebuilt message to the
 * chat central as a moderation. Availability checks whether the target status passes the context's
 * status filter, then the click point, and in regular chats also moderator access. Each instance
 * is tied to one target status given at construction.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.data.chat.ChatMessageStatus;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.chat.actions.ChatContext.ActionPoint;
import com.fenvetro.tos.util.TradingTime;

/**
 * Implements action to moderate existing messages in basic chat room and support chat room.
 */

public class ChatModerateMessageActionItem extends ChatActionItem {

    /**
     * Target status that every execution of this instance applies.
     */
    private final ChatMessageStatus status;

    public ChatModerateMessageActionItem(String name, ChatMessageStatus status) {
        super(name);
        this.status = status;
    }

    @Override
    public void executeAction(ActionContext context, ChatContext ctx) {
        // The message is rebuilt from the clicked one and marked as not original. Only a REGULAR
        // target takes a new timestamp from TradingTime. For example, approving to REGULAR
        // restamps the message with now, while any other target keeps the clicked message's own
        // time.
        ctx.getCentral().moderateMessage(
                ChatMessage.Builder.newInstance(ctx.getMessage())
                        .setMessageTimestamp(status == ChatMessageStatus.REGULAR ? TradingTime.getMillis() : ctx.getMessage().getMessageTime())
                        .setMessageStatus(status)
                        .setIsOriginal(false)
                        .build());
    }

    @Override
    public boolean isActionAvailable(ChatContext ctx) {
        // An initialized context is required, then either path may grant the action.
        return ctx.isInitialized() && (isAvailableFromChat(ctx) || isAvailableFromSupportChat(ctx));
    }

    /**
     * Regular chat path: status filter, MODERATE access, and a click point that fits the chat's
     * mode.
     */
    public boolean isAvailableFromChat(ChatContext ctx) {
        return ctx.filterStatuses(ChatMessageStatus.STAFF_ONLY, status)
                && ctx.hasAccess(ChatAccess.MODERATE)
                && (isInPlaceForPremoderated(ctx) || isInPlaceForUsualChat(ctx));
    }

    /**
     * A premoderated message is reached from its message header.
     */
    public boolean isInPlaceForPremoderated(ChatContext ctx) {
        return ctx.checkActionPoint(ActionPoint.MESSAGE_HEADER);
    }

    /**
     * Outside premoderated chats, the action is offered from user-name or support-user-name clicks
     * instead.
     */
    public boolean isInPlaceForUsualChat(ChatContext ctx) {
        return ctx.getState().getStatus() != ChatStatus.PREMODERATED &&
                ctx.checkActionPoint(ActionPoint.USER_NAME, ActionPoint.SUPPORT_USER_NAME);
    }

    /**
     * Support path: no access check, but only a support-user-name click qualifies.
     */
    public boolean isAvailableFromSupportChat(ChatContext ctx) {
        return ctx.filterStatuses(ChatMessageStatus.STAFF_ONLY, status)
                && ctx.checkActionPoint(ActionPoint.SUPPORT_USER_NAME);
    }
}
