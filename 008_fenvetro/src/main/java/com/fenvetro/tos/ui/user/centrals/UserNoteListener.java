/*
 * Callbacks for note events: a note loaded by id, a list update, search results for a requester,
 * and a removed note.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNotesFilter;

import java.util.List;

public interface UserNoteListener {

    void onUserNoteLoaded(int userNoteId, UserNote userNote);

    void notesUpdated(long tillTime, boolean localUpdate);

    void onSearchResult(Object requester, List<UserNote> resultNotes, UserNotesFilter filter);

    void noteRemoved();
}
