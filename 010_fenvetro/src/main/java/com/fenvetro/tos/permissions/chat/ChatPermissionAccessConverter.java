/*
 * Looks up the ChatPermission for a chat id and access level.
 */
package com.fenvetro.tos.permissions.chat;

public class ChatPermissionAccessConverter {

    public static ChatPermission toChatPermission(ChatAccess chatAccess, int chatId) {
        return ChatPermission.get(chatId, chatAccess);
    }

}
