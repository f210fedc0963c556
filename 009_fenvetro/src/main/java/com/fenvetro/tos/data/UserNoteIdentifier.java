package com.fenvetro.tos.data;

/**
 * Basic interface for user notes.
 */
public interface UserNoteIdentifier {
    /**
     * Notes are told apart by this id together with isNgOms, as UserNote.equals does.
     */
    int getUserNoteId();
    int getAccountId();

    boolean isNgOms();
}
