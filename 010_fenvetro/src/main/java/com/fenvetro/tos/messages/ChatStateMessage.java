/*
 * Carries chat states keyed by chat id, either for one user or as a broadcast. Broadcasts use user
 * id 0, and two broadcast messages can be merged so that the higher version of each chat state
 * wins.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.chat.ChatState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ChatStateMessage extends UserMessageBase {
    private static final long serialVersionUID = 6816548517738793721L;

    /**
     * At most one state per chat id; the constructor puts in the first one, and merging adds more.
     */
    protected final Map<Integer, ChatState> states = new HashMap<>();

    public ChatStateMessage(int userId, ChatState state) {
        // EVERYONE is stored as 0, so a broadcast always has user id 0 here.
        super(userId == UserKey.EVERYONE.getUserId() ? 0 : userId);
        states.put(state.getChatId(), state);
    }

    public Collection<ChatState> getChatState() {
        return states.values();
    }

    /**
     * Returns false without changing anything unless both messages are broadcasts and distinct; on
     * success this message absorbs the other's states and the other is left as it was.
     */
    public boolean mergeWith(ChatStateMessage message) {
        if (!isBroadcastMessage() || message == null || !message.isBroadcastMessage() || message == this)
            return false;

        merge(states, message.states);
        return true;
    }

    private static void merge(Map<Integer, ChatState> existed, Map<Integer, ChatState> received) {
        for (Map.Entry<Integer, ChatState> receivedState : received.entrySet()) {
            ChatState existedChatState = existed.get(receivedState.getKey());
            // A received state replaces an existing one only if its version is strictly higher;
            // with existing version 3, version 5 replaces it, but an equal version 3 keeps the
            // existing state.
            if (existedChatState == null || existedChatState.getVersion() < receivedState.getValue().getVersion())
                existed.put(receivedState.getKey(), receivedState.getValue());
        }
    }

    public boolean isBroadcastMessage() {
        return getUserId() == UserKey.EVERYONE.getUserId() || getUserId() == 0;
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        // Broadcasts have no category; a message for a single user uses the chat staff management
        // category.
        return isBroadcastMessage() ? null : MessageCategory.CHAT_STAFF_MANAGEMENT;
    }

    @Override
    public String toString() {
        return "ChatStateMessage(" + getChatState() + " for U#" + getUserId() + ")";
    }

}
