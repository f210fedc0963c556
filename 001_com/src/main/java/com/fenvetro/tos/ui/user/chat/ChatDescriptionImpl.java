package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ui.user.pad.ChatDescription;

/**
 * The name and id of the chat room whose messages a pad shows.
 */
public class ChatDescriptionImpl implements ChatDescription {

    private final String name;
    private final int id;

    public ChatDescriptionImpl(String name, int id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getId() {
        return id;
    }
}
