/*
 * Part of the trading server stand-in (stubs/server): ChatService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.chat.ChatFilter;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.supporthours.ChatSupportHours;
import com.fenvetro.tos.enums.UserLanguage;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Answers what the client asks of chat at its start. The data file holds no chats and no support
 * schedules, so the answers are empty.
 */
public class ChatAnswers {
    private final TradingServerStandIn server;

    public ChatAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public Collection<ChatState> getAvailableChats(int userId, ChatFilter filter) {
        return Collections.emptyList();
    }

    public Map<Integer, Long> getChatReadTime(int chatId) {
        return Collections.emptyMap();
    }

    public ChatSupportHours getChatSupportHours(UserLanguage language) {
        return new ChatSupportHours(Collections.emptyList(), Collections.emptyMap());
    }
}
