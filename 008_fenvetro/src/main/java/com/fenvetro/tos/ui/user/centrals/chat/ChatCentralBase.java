package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.permissions.chat.ChatAccess;

/**
 * Chat queries used by ChatNotificationCentral, which treats a null getChatState result as no
 * chat.
 */
public interface ChatCentralBase {
    ChatState getChatState(int chatId);

    boolean isChatActive(int chatId);

    boolean isUnread(int chatId);

    long getLastMessageTime(int chatId);

    long getLastMessageTime(int chatId, int userId);

    void browseChatRoom(int chatId);

    String checkChatPermission(int chatId, ChatAccess permission);
}
