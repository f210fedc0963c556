/*
 * Toggles a chat member between disabled and enabled. The menu label and the update sent to the
 * chat central both depend on whether the member's statuses already contain DISABLED.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.enums.ChatUserStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.chat.actions.ChatContext.ActionPoint;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class ChatDisableUserActionItem extends ChatActionItem {
    public static final String ENABLE_USER = LocalizerHook.getString_u("userchat.chat.actions.ChatDisableUserActionItem.EnableUser",
            "Enable user");
    public static final String DISABLE_USER_STR = LocalizerHook.getString_u("userchat.chat.actions.ChatDisableUserActionItem.DisableUserStr",
            "Disable user");

    /**
     * An empty base name is passed because getName builds the label from the member's current
     * status each time.
     */
    public ChatDisableUserActionItem() {
        super("");
    }

    @Override
    public void executeAction(ActionContext context, ChatContext ctx) {
        // The whole status set is replaced, not just one flag. A user with {DISABLED} gets the
        // empty set. A user without DISABLED gets exactly {DISABLED}, so any other statuses they
        // had are dropped in both directions.
        ctx.getCentral().updateUser(
                new ChatUser(ctx.getUser().getChatId(), ctx.getUser().getUserId(),
                    ctx.getUser().getStatuses().contains(ChatUserStatus.DISABLED) ?
                    EnumSet.<ChatUserStatus>noneOf(ChatUserStatus.class) :
                        Collections.unmodifiableSet(EnumSet.of(ChatUserStatus.DISABLED))));
    }

    @Override
    protected String getName(ChatContext ctx) {
        Set<ChatUserStatus> statuses = ctx.getUser().getStatuses();

        return statuses.contains(ChatUserStatus.DISABLED) ? ENABLE_USER : DISABLE_USER_STR;
    }

    /**
     * Requires MODERATE access and is offered only from a user-name or support-user-name click
     * point.
     */
    @Override
    public boolean isActionAvailable(ChatContext ctx) {
        return ctx.isInitialized() && ctx.hasAccess(ChatAccess.MODERATE)
                && ctx.checkActionPoint(ActionPoint.USER_NAME, ActionPoint.SUPPORT_USER_NAME);
    }
}
