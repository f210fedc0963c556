/*
 * User-scoped message with a chat id and an x, y mark. The user id goes to UserMessageBase, while
 * the chat id and mark are stored here with no range checks.
 */
package com.fenvetro.tos.messages;

public class RemoteAssistUserMessage extends UserMessageBase {

    private static final long serialVersionUID = -87310873518767357L;

    private final int chat_id;
    private final int mark_x;
    private final int mark_y;

    public RemoteAssistUserMessage(int userId, int chatId, int markX, int markY) {
        super(userId);

        this.chat_id = chatId;
        this.mark_x = markX;
        this.mark_y = markY;
    }

    public int getChatId() {
        return chat_id;
    }

    public int getMarkX() {
        return mark_x;
    }

    public int getMarkY() {
        return mark_y;
    }

    @Override
    public String toString() {
        return "RemoteAssistUserMessage[U#: " + getUserId() + " C#: " + chat_id + " X: " + mark_x + " Y: " + mark_y + "];";
    }
}
