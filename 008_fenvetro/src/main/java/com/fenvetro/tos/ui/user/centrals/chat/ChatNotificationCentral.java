package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.DefaultSound;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLineType;
import com.fenvetro.tos.ui.user.centrals.interaction.SoundCentral;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntHashSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * The central is assigned in {@link ChatNotificationAgent}.
 * It manages unread messages notification logic
 */
@SuppressWarnings("WeakerAccess")
public class ChatNotificationCentral extends BaseCentral<ChatNotificationAgent> {
    public static final PropertyKey<ChatNotificationCentral> KEY = new PropertyKey<>(ChatNotificationCentral.class, false);
    private static final String CHAT_TAKEN_MESSAGE = LocalizerHook.getString_u("clientbase.centrals.chat.ChatNotificationCentral.ChatTakenMessage",
        "Support specialist has joined the chat! Don’t miss the opportunity to get assistance you requested.");

    /**
     * Only unread non-public chats owned by the current user; this drives the combined flag for
     * SUPPORT_ROOMS agents.
     */
    private final Set<Integer> unreadRooms = new IntHashSet();
    /**
     * Last message time already handled per chat, so repeated unread events for an older or equal
     * time are ignored.
     */
    private final Map<Integer, Long> lastMessageTimestamp = new IntHashMap<>();

    private final Supplier<ChatCentralBase> chatCentralSupplier;
    private Runnable soundPlayer;
    private final Map<Integer, AssignmentStatus> assignmentStatusMap = new HashMap<>();

    public ChatNotificationCentral(@NotNull ContextDescriptor cd, @NotNull Supplier<ChatCentralBase> chatCentralSupplier) {
        super(cd, KEY);
        this.chatCentralSupplier = chatCentralSupplier;
    }

    /**
     * True only for a non-public chat whose owner is the current user.
     */
    private boolean isOwnSupportRoom(int chatId) {
        ChatState state = chatCentralSupplier.get().getChatState(chatId);
        return state != null && !state.isPublicChat() && (state.getOwnerId() == CurrentUserProperty.KEY.getUserId(cd));
    }

    void notifyAgents(int chatId) {
        ChatCentralBase chatCentral = chatCentralSupplier.get();
        // Runs before the early return below, so chat-taken state is tracked even when the unread
        // notification is skipped.
        processAssignmentStatuses(chatId, chatCentral);
        boolean unread = chatCentral.isUnread(chatId);
        // Captured before unreadRooms changes, so the sound plays only when a room turns unread.
        boolean wasUnread = unreadRooms.contains(chatId);
        long lastMessageTime = chatCentral.getLastMessageTime(chatId);

        if (unread) {
            if (lastMessageTimestamp.get(chatId) != null && lastMessageTimestamp.get(chatId) >= lastMessageTime) {
                return;
            }
            if (isOwnSupportRoom(chatId)) {
                unreadRooms.add(chatId);
            }
        } else {
            unreadRooms.remove(chatId);
        }
        lastMessageTimestamp.put(chatId, lastMessageTime);
        boolean resetUnread = false;
        for (ChatNotificationAgent agent : agents) {
            if (agent.getChatId() == chatId) {
                // If any agent for this chat returns false, the chat is marked browsed instead of
                // announced. With no agent for this chat it stays false.
                resetUnread |= !agent.fireUnreadStateChange(unread);
            }
        }

        if (unread && resetUnread) {
            unreadRooms.remove(chatId);
            chatCentral.browseChatRoom(chatId);
        } else {
            notifyCommonAgents(chatId, unread, wasUnread);
        }
    }

    private void notifyCommonAgents(int chatId, boolean unread, boolean wasUnread) {
        // A non-null soundPlayer means a ring is still pending, which keeps overlapping rings from
        // being queued.
        if (unread && unreadRooms.contains(chatId) && UserProperties.get(cd, UserProperty.ENABLE_CHAT_NOTIFICATION_SOUND)
            && soundPlayer == null && !wasUnread) {
            // Rings three times on the invokeLater thread, then clears itself to allow the next
            // one.
            soundPlayer = () -> {
                for (int i = 0; i < 3; i++) {
                    SoundCentral.KEY.getValue(cd).playSound(DefaultSound.RING);
                }
                soundPlayer = null;
            };
            Threads.invokeLater(soundPlayer);
        }

        for (ChatNotificationAgent agent : agents) {
            if (agent.isSupportRooms()) {
                // True while any own support room remains unread.
                agent.fireUnreadStateChange(!unreadRooms.isEmpty());
            }
        }
    }

    /**
     * Per support chat state machine: tracked once seen unassigned; announced when it gets
     * assigned; keeps the notification on until the chat is active; forgotten on close. A chat
     * first seen already assigned is never tracked.
     */
    private void processAssignmentStatuses(int chatId, ChatCentralBase chatCentral) {
        ChatState chatState = chatCentral.getChatState(chatId);
        if (chatState == null || !chatState.isSupportChat()) {
            return;
        }

        if (chatState.getStatus() == ChatStatus.CLOSED) {
            AssignmentStatus oldStatus = assignmentStatusMap.remove(chatId);
            if (oldStatus == AssignmentStatus.ASSIGNED_NOTIFICATION_ON) {
                fireChatTakenChanged(chatId, false);
            }
            return;
        }

        AssignmentStatus status = assignmentStatusMap.get(chatId);
        if (status == null) {
            if (chatState.isUnassigned()) {
                assignmentStatusMap.put(chatId, AssignmentStatus.UNASSIGNED);
            }
        } else if (status == AssignmentStatus.UNASSIGNED) {
            if (!chatState.isUnassigned()) {
                sendChatTakenToMessageCenter();
                // If the chat is already active, the user is looking at it, so the notification is
                // not turned on.
                if (!chatCentral.isChatActive(chatId)) {
                    assignmentStatusMap.put(chatId, AssignmentStatus.ASSIGNED_NOTIFICATION_ON);
                    fireChatTakenChanged(chatId, true);
                } else {
                    assignmentStatusMap.remove(chatId);
                }
            }
        } else if (status == AssignmentStatus.ASSIGNED_NOTIFICATION_ON) {
            if (chatCentral.isChatActive(chatId)) {
                assignmentStatusMap.remove(chatId);
                fireChatTakenChanged(chatId, false);
            }
        }
    }

    private void fireChatTakenChanged(int chatId, boolean notificationOn) {
        // Reads the map after the caller's put or remove, so calls must follow that update.
        boolean globalNotificationOn = assignmentStatusMap.containsValue(AssignmentStatus.ASSIGNED_NOTIFICATION_ON);
        for (ChatNotificationAgent agent : agents) {
            if (agent.isSupportRooms()) {
                agent.fireChatTakenNotificationChanged(globalNotificationOn);
            } else if (agent.getChatId() == chatId) {
                agent.fireChatTakenNotificationChanged(notificationOn);
            }
        }
    }

    private void sendChatTakenToMessageCenter() {
        MessageCenter.addMessage(cd, new MessageInfoLine(MessageInfoLineType.ANNOUNCEMENT, null, CHAT_TAKEN_MESSAGE,
            TextMessage.Priority.REGULAR));
    }

    private enum AssignmentStatus {
        UNASSIGNED,
        ASSIGNED_NOTIFICATION_ON
    }
}
