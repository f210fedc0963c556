package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

/**
 * Agent for {@link ChatNotificationCentral}
 */
@SuppressWarnings("WeakerAccess")
public class ChatNotificationAgent extends BaseAgent<ChatNotificationCentral> {
    /**
     * Sentinel chat id: such an agent gets the combined unread and chat-taken state of all tracked
     * support rooms.
     */
    public static final int SUPPORT_ROOMS = Integer.MAX_VALUE;
    private final int chatId;
    private ChatNotificationListener listener;

    /**
     * Creates an agent and subscribes to {@link ChatNotificationCentral}.
     */
    public ChatNotificationAgent(ContextDescriptor cd, int chatId) {
        super(cd, ChatNotificationCentral.KEY);
        this.chatId = chatId;
    }

    public void setListener(ChatNotificationListener listener) {
        this.listener = listener;
    }

    boolean isSupportRooms() {
        return chatId == SUPPORT_ROOMS;
    }

    /**
     * Without a listener this returns false, which the central treats as the unread state not
     * being shown.
     */
    boolean fireUnreadStateChange(boolean unreadState) {
        return listener != null && listener.unreadStateChanged(unreadState);
    }

    void fireChatTakenNotificationChanged(boolean notificationOn) {
        if (listener != null) {
            listener.chatTakenNotificationChanged(notificationOn);
        }
    }

    int getChatId() {
        return chatId;
    }
}
