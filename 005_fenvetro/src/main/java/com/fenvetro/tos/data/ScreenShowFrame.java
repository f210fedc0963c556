package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * One captured picture of a user's screen show in a chat.
 */
public class ScreenShowFrame implements Serializable {
    private static final long serialVersionUID = 1L;

    private int userId;
    private int chatId;

    public int getUserId() {
        return userId;
    }

    public int getChatId() {
        return chatId;
    }
}
