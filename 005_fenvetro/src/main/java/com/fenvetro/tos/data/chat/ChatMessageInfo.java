/*
 * Immutable serializable holder that bundles a chat message with a user key, domain info, user
 * segment and an optional email, plus two int export counters. The constructor stores every
 * argument as given and does no checks.
 */
package com.fenvetro.tos.data.chat;

import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.messages.ChatMessage;

import java.io.Serializable;

public class ChatMessageInfo implements Serializable {
    private static final long serialVersionUID = -3785488345906670324L;

    private final ChatMessage chatMessage;
    private final UserKey userKey;
    private final DomainInfo domainInfo;
    private final UserSegment userSegment;
    private final String userEmail;
    /**
     * Both counters are copied straight from the constructor. Nothing here checks that they are
     * non-negative or related to each other.
     */
    private final int exportedLength;
    private final int chunksProcessed;

    /**
     * References are kept as passed and no argument is checked for null, so each getter returns
     * exactly what the caller supplied.
     */
    public ChatMessageInfo(ChatMessage chatMessage, UserKey userKey, DomainInfo domainInfo, UserSegment userSegment, String userEmail, int exportedLength, int chunksProcessed) {
        this.chatMessage = chatMessage;
        this.userKey = userKey;
        this.domainInfo = domainInfo;
        this.userSegment = userSegment;
        this.userEmail = userEmail;
        this.exportedLength = exportedLength;
        this.chunksProcessed = chunksProcessed;
    }

    /**
     * Returns chat message for chat
     */
    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    /**
     * Returns user key
     */
    public UserKey getUserKey() {
        return userKey;
    }

    /**
     * Returns domain info
     */
    public DomainInfo getDomainInfo() {
        return domainInfo;
    }

    /**
     * Returns user segment
     */
    public UserSegment getUserSegment() {
        return userSegment;
    }

    /**
     * Returns user email
     */
    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Returns exported length
     */
    public int getExportedLength() {
        return exportedLength;
    }

    /**
     * Returns number of processed chunks
     */
    public int getChunksProcessed() {
        return chunksProcessed;
    }

    /**
     * Checks if email is defined
     * @return true if defined else false
     */
    public boolean isEmailDefined() {
        // Only null counts as undefined, so an empty or blank email string still returns true.
        return userEmail != null;
    }
}
