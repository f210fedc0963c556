/*
 * Serializable snapshot of a chat: its state plus the owner's and invitee's user keys and emails,
 * with the chat id and public flag read through the state object.
 */
package com.fenvetro.tos.data.chat;

import com.fenvetro.tos.data.UserKey;

import java.io.Serializable;

public class ChatInfo implements Serializable {

    /**
     * Version UID for serialization.
     */
    private static final long serialVersionUID = 7139289391147471674L;

    private final ChatState chatState;
    private final UserKey ownerUserKey;
    private final String ownerEmail;
    private final UserKey inviteeUserKey;
    private final String inviteeEmail;

    /**
     * Stores all five arguments as given, with no null checks. A null chatState only fails later,
     * when getChatId or isPublicChat is called.
     */
    public ChatInfo(ChatState chatState,
                    UserKey ownerUserKey,
                    String ownerEmail,
                    UserKey inviteeUserKey,
                    String inviteeEmail) {
        this.chatState = chatState;
        this.ownerUserKey = ownerUserKey;
        this.ownerEmail = ownerEmail;
        this.inviteeUserKey = inviteeUserKey;
        this.inviteeEmail = inviteeEmail;
    }

    public ChatState getChatState() {
        return chatState;
    }

    public UserKey getOwnerUserKey() {
        return ownerUserKey;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public UserKey getInviteeUserKey() {
        return inviteeUserKey;
    }

    public String getInviteeEmail() {
        return inviteeEmail;
    }

    /**
     * Both this and isPublicChat delegate to chatState on every call rather than keeping their own
     * copy.
     */
    public int getChatId() {
        return chatState.getChatId();
    }

    public boolean isPublicChat() {
        return chatState.isPublicChat();
    }
}
