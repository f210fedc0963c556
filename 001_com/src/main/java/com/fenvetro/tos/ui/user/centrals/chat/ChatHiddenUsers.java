package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.util.IntHashSet;

/**
 * Stores state for users that should be hidden in chats.
 *
 * By default, all users are visible in the chat.
 * If only one or a small number of users need to be hidden, use method {@link #hideUser},
 * then all other users will remain visible by default.
 * Alternatively, you can use method {@link #hideAllUsers} and then use {@link #showUser}
 * for several specific users that will be visible in the chat.
 */
public class ChatHiddenUsers {

	private enum HideState { USERS_HIDDEN_BY_DEFAULT, USERS_SHOWN_BY_DEFAULT }

	private HideState hideState = HideState.USERS_SHOWN_BY_DEFAULT;
	/**
	 * Holds the users whose visibility is the opposite of the current default.
	 */
	private final IntHashSet exceptedUsers = new IntHashSet();

	public boolean isUserHidden(int userId) {
		// For example, if users are hidden by default and user 7 is excepted, user 7 is visible.
		boolean b = hideState == HideState.USERS_HIDDEN_BY_DEFAULT;
		if (exceptedUsers.contains(userId)) {
			b = !b;
		}
		return b;
	}

	public boolean areAllUsersShown() {
		return hideState == HideState.USERS_SHOWN_BY_DEFAULT && exceptedUsers.isEmpty();
	}

	public boolean areUsersShownByDefault() {
		return hideState == HideState.USERS_SHOWN_BY_DEFAULT;
	}

	/**
	 * Returns the live set, so changing it changes visibility.
	 */
	public IntHashSet getExceptedUsers() {
		return exceptedUsers;
	}

	/**
	 * @return true if this user was hidden before.
	 */
	public boolean showUser(int userId) {
		if (hideState == HideState.USERS_HIDDEN_BY_DEFAULT) {
			// When users are hidden by default, showing a user adds an exception. The result is
			// true only if that user was not already excepted.
			return exceptedUsers.add(userId);
		}
		return exceptedUsers.remove(userId);
	}

	/**
	 * @return true if this user was shown before.
	 */
	public boolean hideUser(int userId) {
		if (hideState == HideState.USERS_HIDDEN_BY_DEFAULT) {
			return exceptedUsers.remove(userId);
		}
		return exceptedUsers.add(userId);
	}

	public void showAllUsers() {
		hideState = HideState.USERS_SHOWN_BY_DEFAULT;
		// Changing the default clears the exceptions. Otherwise each old exception would flip its
		// meaning.
		exceptedUsers.clear();
	}

	public void hideAllUsers() {
		hideState = HideState.USERS_HIDDEN_BY_DEFAULT;
		exceptedUsers.clear();
	}

}
