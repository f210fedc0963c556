/*
 * Gives a UI context access to user notes by forwarding calls to a UserNoteCentral looked up
 * through BaseAgent with UserNoteCentral.KEY. Every forwarding method checks the inherited central
 * field for null first and then does nothing or returns a neutral default. Callbacks come back
 * through onNotesSearchResult, onUserNoteLoaded, onRemove and onNotes and reach the single
 * listener set with setListener. A listener set later sees only callbacks that arrive after that
 * point. Static helpers take a ContextDescriptor and look up the central themselves, so callers
 * without an agent can still read cached notes.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNoteReferencer;
import com.fenvetro.tos.data.UserNotesFilter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class UserNoteAgent extends BaseAgent<UserNoteCentral> {
	/**
	 * Id of the note last passed to requestUserNote, used to filter load callbacks.
	 */
	private int userNoteId;
	private UserNoteListener listener;

	public UserNoteAgent(ContextDescriptor cd) {
		super(cd, UserNoteCentral.KEY);
	}

	@Override
	public void unregister() {
		// Delegates to BaseAgent only when a central was found.
		if (central != null) {
			super.unregister();
		}
	}

	public void requestUserNote(UserNoteReferencer note) {
		// Stored before the null check, so the load filter tracks the latest request even when
		// there is no central.
		userNoteId = note.getUserNoteId();
		if (central != null) {
			central.requestUserNote(note);
		}
	}

	public void searchUserNotes(Object requester, UserNotesFilter filter) {
		if (central != null) {
			central.searchNotes(requester, filter);
		}
	}

	public void onNotesSearchResult(Object requester, List<UserNote> notes, UserNotesFilter filter) {
		if (listener != null) {
			listener.onSearchResult(requester, notes, filter);
		}
	}

	void onUserNoteLoaded(int userNoteId, UserNote note) {
		// Loads for other notes are dropped: after requesting id 7, a load of id 5 reaches no
		// listener.
		if (userNoteId == this.userNoteId && listener != null) {
			listener.onUserNoteLoaded(userNoteId, note);
		}
	}

	public void onRemove() {
		if (listener != null) {
			listener.noteRemoved();
		}
	}

	void onNotes(long originalEndTime, boolean localUpdate) {
		if (listener != null) {
			listener.notesUpdated(originalEndTime, localUpdate);
		}
	}

	/**
	 * Sets listener for this agent.
	 *
	 * @param listener listener object.
	 */
	public void setListener(UserNoteListener listener) {
		this.listener = listener;
	}

	public List<UserNote> getNotes(int accountId) {
		if (central == null) {
			return Collections.emptyList();
		}
		return central.getNotes(accountId);
	}

	public void update(UserNote userNote) {
		if (central != null) {
			central.update(userNote);
		}
	}

	public void requestNotes(int accountId, long startTime, long endTime, int limit) {
		if (central != null) {
			central.requestNotes(accountId, startTime, endTime, limit);
		}
	}

	public void remove(UserNote note) {
		if (central != null) {
			central.remove(note);
		}
	}

	public long getOldestStartTime(int accountId) {
		if (central == null) {
			// Long.MAX_VALUE means no stored note is older than any real start time.
			return Long.MAX_VALUE;
		}
		return central.getOldestStartTime(accountId);
	}

	public boolean needRequest(int accountId, int offset) {
		if (central == null) {
			return false;
		}
		return central.needRequest(accountId, offset);
	}

	public boolean isAlreadyRemoved(UserNote userNote) {
		if (central == null) {
			return false;
		}
		return central.isAlreadyRemoved(userNote);
	}

	@Deprecated
	public static UserNote getNoteById(ContextDescriptor cd, int userNoteId) {
		// A note holding only the id is enough to drive the reference lookup.
		UserNote note = new UserNote.Builder().setUserNoteId(userNoteId).build();
		return getNoteByReference(cd, note);
	}

	public static UserNote getNoteByReference(ContextDescriptor cd, UserNoteReferencer note) {
		if (cd == null) return null;

		UserNoteCentral central = UserNoteCentral.KEY.getValue(cd);
		return getNoteByReferenceWithCentral(central, note);
	}

	public UserNote getNoteByReference(UserNoteReferencer note) {
		return getNoteByReferenceWithCentral(central, note);
	}

	private static UserNote getNoteByReferenceWithCentral(UserNoteCentral central, UserNoteReferencer note) {
		// An id of 0 counts as no note, so null comes back with no request made.
		if (central == null || note == null || note.getUserNoteId() == 0) return null;

		UserNote userNote = central.getNoteByReference(note);
		// On a cache miss this asks the central to load the note and still returns null for now.
		if (userNote == null) {
			central.requestUserNote(note);
		}
		return userNote;
	}

	/**
	 * Method return notes map by symbol names for current account.
	 *
	 * @param cd context descriptor for call method.
	 * @return {@link Map} object, empty when there is no current account or central.
	 */
	public static Map<String, TreeSet<UserNote>> getNotesBySymbolForCurrentAccount(@NotNull ContextDescriptor cd) {
		int currentAccountId = CurrentAccountProperty.KEY.getAccountId(cd);
		// An account id of 0 means there is no current account.
		if (currentAccountId == 0) return Collections.emptyMap();

		UserNoteCentral central = UserNoteCentral.KEY.getValue(cd);
		if (central == null) return Collections.emptyMap();

		return central.getNotesBySymbol(currentAccountId);
	}
}
