/*
 * Turns a generic ActionContext into the chat objects an action needs. The constructor checks
 * which of the context's message, state and user lists are non-empty, takes the first element of
 * each list that is present, and resolves the missing pieces through the ChatCentral found for the
 * context descriptor. It records the combination as an ActionPoint. The remaining methods are
 * predicates over that resolved state and message and over the current user's passport, for
 * checking whether an action applies.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.data.chat.ChatMessageStatus;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.permissions.chat.ChatUtils;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentral;
import com.fenvetro.tos.ui.user.chat.ChatActivator;
import com.fenvetro.tos.ui.user.chat.ChatRoomActivator;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.Arrays;

public class ChatContext {

    private final ContextDescriptor cd;
    private final ChatCentral central;
    private final ChatState state;
    private final ChatUser user;
    private final ChatMessage message;

    private final ActionPoint actionPoint;

    /**
     * The constructor picks one of these values from the mix of lists; NONE marks any other mix
     * and leaves every chat field null.
     */
    public enum ActionPoint {
        MESSAGE_HEADER,
        USER_NAME,
        SUPPORT_USER_NAME,
        TEXT,
        CHAT_LIST,
        NONE
    }

    public ChatContext(ActionContext context) {
        cd = context.getContextDescriptor();
        central = ChatCentral.lookup(cd);
        boolean hasMessages = !context.getChatMessages().isEmpty();
        boolean hasStates = !context.getChatStates().isEmpty();
        boolean hasUsers = !context.getChatUsers().isEmpty();
        // Combinations: messages only gives MESSAGE_HEADER; states only gives CHAT_LIST; users
        // only gives USER_NAME; messages and users gives SUPPORT_USER_NAME; anything else, such as
        // all lists empty or states together with another list, gives NONE. Only the first element
        // of each list is used.
        if (hasMessages && !hasStates && !hasUsers) {
            actionPoint = ActionPoint.MESSAGE_HEADER;
            message = context.getChatMessages().get(0);
            state = central.getChatState(message.getChatId());
            // The user here is the message's own user within that chat.
            user = central.getChatUser(message.getChatId(), message.getUserId());
        } else if (!hasMessages && hasStates && !hasUsers) {
            actionPoint = ActionPoint.CHAT_LIST;
            state = context.getChatStates().get(0);
            // With only a chat state present, the user is the current user's entry in that chat.
            user = central.getChatUser(state.getChatId(), CurrentUserProperty.KEY.getUserId(cd));
            message = null;
        } else if (!hasMessages && !hasStates && hasUsers){
            actionPoint = ActionPoint.USER_NAME;
            user = context.getChatUsers().get(0);
            state = central.getChatState(user.getChatId());
            message = null;
        } else if (hasMessages && !hasStates && hasUsers) {
            actionPoint = ActionPoint.SUPPORT_USER_NAME;
            user = context.getChatUsers().get(0);
            state = central.getChatState(user.getChatId());
            message = context.getChatMessages().get(0);
        } else {
            actionPoint = ActionPoint.NONE;
            state = null;
            user = null;
            message = null;
        }
    }

    public ActionPoint getActionPoint() {
        return actionPoint;
    }

    /**
     * True when the current point equals any of the arguments; calling it with no arguments gives
     * false.
     */
    public boolean checkActionPoint(ActionPoint ...actionPoints) {
        return Arrays.stream(actionPoints).anyMatch(p -> getActionPoint() == p);
    }

    public ContextDescriptor getCd() {
        return cd;
    }

    public ChatCentral getCentral() {
        return central;
    }

    public ChatState getState() {
        return state;
    }

    public ChatUser getUser() {
        return user;
    }

    public ChatMessage getMessage() {
        return message;
    }

    /**
     * False for NONE, and whenever the central or the chat state could not be resolved.
     */
    public boolean isInitialized() {
        return central != null && state != null;
    }

    public boolean isNonPublicChat() {
        return state != null && !state.isPublicChat();
    }

    public boolean hasAccess(ChatAccess access) {
        return ChatUtils.isChatAccessAllowed(UserPassportProperty.lookup(cd), state, null, access);
    }

    /**
     * This check and the ones that follow read state directly, so call them only after
     * isInitialized() returns true.
     */
    public boolean isClosed() {
        return state.getStatus() == ChatStatus.CLOSED;
    }

    public boolean isOwner() {
        return CurrentUserProperty.KEY.getUserId(cd) == state.getOwnerId();
    }

    public boolean isInvitee() {
        return CurrentUserProperty.KEY.getUserId(cd) == state.getInviteeId();
    }

    public boolean isStaffUser() {
        return ChatUtils.isStaffUser(UserPassportProperty.lookup(cd));
    }

    public boolean isChatActive(ChatActivator<?> ca) {
        if (ca == null) {
            return false;
        }
        // A null activator from the lookup counts as inactive, as does a null ChatActivator.
        ChatRoomActivator activator = ca.getOrCreateChatRoomActivator(state.getChatId());
        return activator != null && activator.isChatRoomActive();
    }

    public boolean filterStatuses(ChatMessageStatus ...statuses) {
        // True only when a message exists and its status differs from every status given. For
        // example, a message in status A checked against B and C gives true, checked against A and
        // B gives false, and checked with no arguments gives true.
        return message != null && Arrays.stream(statuses).allMatch(status -> status != message.getMessageStatus());
    }

}
