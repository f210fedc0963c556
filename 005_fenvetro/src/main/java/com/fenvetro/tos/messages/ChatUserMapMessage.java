/*
 * Carries a chat user map as the byte array from toByteArray and takes its chat id from the map.
 * getChatUserMap decodes the stored bytes with fromByteArray on each call.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.chat.ChatUserMap;

public class ChatUserMapMessage extends ChatMessageBase {

    private static final long serialVersionUID = -912347859723495L;

    private final byte[] data;

    public ChatUserMapMessage(ChatUserMap map) {
        super(map.getChatId());

        data = map.toByteArray();
    }

    public ChatUserMap getChatUserMap() {
        return ChatUserMap.fromByteArray(data);
    }

    @Override
    public String toString() {
        return "ChatUserMapMessage (#" + getChatCoordinate() + ")";
    }
}
