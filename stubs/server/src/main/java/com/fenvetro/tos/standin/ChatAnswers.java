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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers what the client asks of chat at its start. The data file holds no chats and no support
 * schedules, so those answers are empty; the times users read a chat up to are kept while the
 * server runs.
 */
public class ChatAnswers {
    private final TradingServerStandIn server;
    /** By chat: the time each user read it up to. */
    private final Map<Integer, Map<Integer, Long>> readTimes = new ConcurrentHashMap<>();

    public ChatAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public Collection<ChatState> getAvailableChats(int userId, ChatFilter filter) {
        return Collections.emptyList();
    }

    public Map<Integer, Long> getChatReadTime(int chatId) {
        return new HashMap<>(readTimes.getOrDefault(chatId, Collections.emptyMap()));
    }

    public void updateChatReadTime(int chatId, Map<Integer, Long> times) {
        readTimes.computeIfAbsent(chatId, id -> new ConcurrentHashMap<>()).putAll(times);
    }

    public ChatSupportHours getChatSupportHours(UserLanguage language) {
        return new ChatSupportHours(Collections.emptyList(), Collections.emptyMap());
    }
}
