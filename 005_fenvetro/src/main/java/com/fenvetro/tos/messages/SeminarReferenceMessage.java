/*
 * Chat-scoped notice that a seminar reference was created, updated or removed. The chat id goes to
 * ChatMessageBase for routing to "chats.<id>" and is also kept here for getChatId.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.conferencing.SeminarReference;

public class SeminarReferenceMessage extends ChatMessageBase {
    private static final long serialVersionUID = -290192652401837685L;

    public enum Status {
        CREATED,
        UPDATED,
        REMOVED
    }

    private final int chatId;
    private final SeminarReference reference;
    private final Status status;

    public SeminarReferenceMessage(int chatId, SeminarReference reference, Status status) {
        super(chatId);
        this.chatId = chatId;
        this.reference = reference;
        this.status = status;
    }

    public int getChatId() {
        return chatId;
    }

    public SeminarReference getReference() {
        return reference;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // The chat id is left out. Only the reference's own toString and the status are printed.
        return String.format("SeminarRefMSG(%s,%s)", reference, status);
    }
}
