package com.fenvetro.tos.ui.user.centrals.chat;

/**
 * Called with the id of the chat whose state changed.
 */
public interface ChatListener {
    void chatChanged(int chatId);
}
