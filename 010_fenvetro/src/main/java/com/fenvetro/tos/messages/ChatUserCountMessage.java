/*
 * Carries user counts per chat id for one user or as a broadcast, with EVERYONE stored as user id
 * 0. Two broadcast messages merge into the one with the later message time: its counts take
 * precedence, and it gains any chat ids that only the older message has.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.UserKey;

import java.util.HashMap;
import java.util.Map;

public class ChatUserCountMessage extends UserMessageBase {
    private static final long serialVersionUID = 4587323766402032300L;
    /**
     * Maps chat id to user count and starts with the single entry given to the constructor.
     */
    protected Map<Integer, Integer> chatIdToUserCountMap = new HashMap<>();

    public ChatUserCountMessage(int userId, int chatId, int userCount) {
        super(userId == UserKey.EVERYONE.getUserId() ? 0 : userId);
        chatIdToUserCountMap.put(chatId, userCount);
    }

    /**
     * Same as the other constructor, but with an explicit message time instead of the base class
     * default.
     */
    public ChatUserCountMessage(int userId, int chatId, int userCount, long messageTime) {
        super(userId == UserKey.EVERYONE.getUserId() ? 0 : userId, messageTime);
        chatIdToUserCountMap.put(chatId, userCount);
    }

    /**
     * Returns the live map, so changes made through it, including those made by merge, alter this
     * message.
     */
    public Map<Integer, Integer> getChatPopulation() {
        return chatIdToUserCountMap;
    }

    /**
     * A null argument returns the other one; otherwise both must be broadcasts. The newer
     * message's own map is changed in place and returned. Example: msg1 at time 100 with {1:5,
     * 3:4} and msg2 at time 200 with {1:7, 2:3} returns msg2 holding {1:7, 2:3, 3:4}.
     */
    public static ChatUserCountMessage merge(ChatUserCountMessage msg1, ChatUserCountMessage msg2) {
        if (msg1 == null)
            return msg2;
        if (msg2 == null)
            return msg1;
        if (!msg1.isBroadcastMessage() || !msg2.isBroadcastMessage())
            throw new IllegalArgumentException("Both arguments should be broadcast messages");

        // When the times are equal, msg2 counts as newer.
        ChatUserCountMessage newerMsg = msg1.messageTime > msg2.messageTime ? msg1 : msg2;
        ChatUserCountMessage olderMsg = newerMsg == msg2 ? msg1 : msg2;

        // add missing ChatId, TotalUserCount mappings from the older message
        Map<Integer, Integer> newerMsgChatPopulationMap = newerMsg.getChatPopulation();
        for (Map.Entry<Integer, Integer> chatInfo : olderMsg.getChatPopulation().entrySet()) {
            // putIfAbsent keeps the newer count for chat ids found in both messages.
            newerMsgChatPopulationMap.putIfAbsent(chatInfo.getKey(), chatInfo.getValue());
        }

        return newerMsg;
    }

    public boolean isBroadcastMessage() {
        return getUserId() == UserKey.EVERYONE.getUserId() || getUserId() == 0;
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return isBroadcastMessage() ? null : MessageCategory.CHAT_STAFF_MANAGEMENT;
    }

    @Override
    public String toString() {
        return "ChatUserCountMessage{" +
            "chatIdToUserCountMap=" + chatIdToUserCountMap +
            ", messageTime=" + messageTime +
            '}';
    }
}
