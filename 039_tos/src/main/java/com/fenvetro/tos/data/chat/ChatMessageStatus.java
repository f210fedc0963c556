/*
 * Names the states a chat message can have, with two prebuilt read-only sets: every status, and
 * the public ones.
 */
package com.fenvetro.tos.data.chat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum ChatMessageStatus {
    REGULAR("REGULAR"),
    CENSORED("CENSORED"),
    PENDING("PENDING"),
    STAFF_ONLY("STAFF_ONLY");

    public static final Set<ChatMessageStatus> VALUES;
    public static final Set<ChatMessageStatus> PUBLIC_VALUES;

    static {
        VALUES = Collections.unmodifiableSet(EnumSet.allOf(ChatMessageStatus.class));
        // STAFF_ONLY is left out of the public set. Both sets are unmodifiable views, so add or
        // remove throws UnsupportedOperationException.
        PUBLIC_VALUES = Collections.unmodifiableSet(EnumSet.of(REGULAR, CENSORED, PENDING));
    }

    private final String displayName;

    ChatMessageStatus(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
