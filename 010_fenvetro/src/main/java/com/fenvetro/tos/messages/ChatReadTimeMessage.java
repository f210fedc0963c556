/*
 * Records the time at which a user read a given chat, as an immutable chat id and timestamp tied
 * to that user's id.
 */
package com.fenvetro.tos.messages;

public class ChatReadTimeMessage extends UserMessageBase {
    private static final long serialVersionUID = 5449192551899809920L;
    private final int chatId;
    /**
     * The value is stored as given; the unit is not fixed here.
     */
    private final long timestamp;

    public ChatReadTimeMessage(int userId, int chatId, long timestamp) {
        super(userId);
        this.chatId = chatId;
        this.timestamp = timestamp;
    }

    public int getChatId() {
        return chatId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "ChatReadTimeMessage{" +
            "chatId=" + chatId +
            ", timestamp=" + timestamp +
            '}';
    }

}
