/*
 * Chat-scoped message carrying a selected frame id and a map of integer keys to strings. The chat
 * id is stored here and also given to ChatMessageBase, so getChatId and getChatCoordinate agree.
 */
package com.fenvetro.tos.messages;

import java.util.Map;

public class RemoteAssistChatMessage extends ChatMessageBase {

    private static final long serialVersionUID = -5746871654687605416L;

    private final int chat_id;
    private final int frame_id;
    private final Map<Integer, String> frame_map;

    public RemoteAssistChatMessage(int chat_id, int frame_id, Map<Integer, String> frame_map) {
        super(chat_id);

        this.chat_id = chat_id;
        this.frame_id = frame_id;

        // The map is kept by reference, so later changes by the caller show through getFrameMap
        // and toString.
        this.frame_map = frame_map;
    }

    public int getChatId() {
        return chat_id;
    }

    public int getFrameId() {
        return frame_id;
    }

    public Map<Integer, String> getFrameMap() {
        return frame_map;
    }

    @Override
    public String toString() {
        return "RemoteAssitChatMessage[" + "chat: " + getChatCoordinate() + "; sel. frame: " + frame_id + "; frames map: " + frame_map + "]";
    }
}
