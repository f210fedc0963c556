package com.fenvetro.tos.enums;

/**
 * The states of a user in a chat. A set of them travels as a bitmask with bit n for the status of
 * ordinal n, so constants are only ever added at the end.
 */
public enum ChatUserStatus {
    PRESENT,
    TYPING,
    TYPING_STAFF_MESSAGE,
    LISTENING,
    WATCHING,
    SPEAKING,
    PRESENTING,
    DISABLED;

    private static final ChatUserStatus[] VALUES = values();

    /**
     * Returns the status of the ordinal.
     *
     * @throws ArrayIndexOutOfBoundsException when no status has it
     */
    public static ChatUserStatus findByOrdinal(int ordinal) {
        return VALUES[ordinal];
    }
}
