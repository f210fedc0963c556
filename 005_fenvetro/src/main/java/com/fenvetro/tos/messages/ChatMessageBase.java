/*
 * Base for messages tied to a chat id. A nonzero id routes the message to the topic "chats.<id>".
 * An id of 0 adds no chat topic and leaves broadcasting to MessageBase.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.api.InvalidUsageException;

import java.util.List;

public abstract class ChatMessageBase extends MessageBase {
    private final int chatId;

    protected ChatMessageBase(int chatId) {
        this.chatId = chatId;
    }

    protected ChatMessageBase(int chatId, long messageTime) {
        super(messageTime);
        this.chatId = chatId;
    }

    public static String getChatTopic(int chatId) {
        if (chatId <= 0) {
            throw new InvalidUsageException("undefined chat");
        }
        return "chats." + chatId;
    }

    public int getChatCoordinate() {
        return chatId;
    }

    @Override
    public void addMessageTopics(List<String> topics) {
        if (getChatCoordinate() != 0) {
            // A negative id passes this check, but getChatTopic then throws InvalidUsageException,
            // for example for -3.
            topics.add(getChatTopic(getChatCoordinate()));
        }
    }

    @Override
    public boolean isBroadcastMessage() {
        return getChatCoordinate() == 0 && super.isBroadcastMessage();
    }
}
