/*
 * Represents a user by a numeric id and a login code, either of which may be missing, with
 * factories, comparison predicates and input validators around it. The four INTERNAL keys are
 * shared instances that create and createById hand back on a match, so callers get the same object
 * for those users. Equality and hashing use id and code together, while isReferTo and isSameUser
 * pick id or code depending on which side is resolved. Validators return null when input is
 * acceptable and an error message otherwise.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.util.CodeUtil;

import java.util.Comparator;

public class UserKey implements IUserKey {
	private static final long serialVersionUID = 3264324342237626346L;

	// ------------------------- constants -------------------------------

	public static final int MIN_USER_CODE_LENGTH = 2;
	public static final int MAX_USER_CODE_LENGTH = 80;
    public static final int MAX_REAL_NAME_LENGTH = 80;
    public static final int MAX_EMAIL_LENGTH = 80;
	public static final int MIN_PASSWORD_LENGTH = 4;
	public static final int MAX_PASSWORD_LENGTH = 96;
	public static final int PASSWORD_RETRY_SAMPLES = 2;
	public static final String PASSWORD_RETRY_SEPARATOR = "\t";	// could not contain in any allowed symbols

	public static final int ID_UNDEFINED = 0;

	/**
	 * Id 0 with an empty code: isDefined and isResolved are both false for it, and isInternalUser
	 * does not count it.
	 */
	public final static UserKey UNDEFINED = new UserKey(ID_UNDEFINED, ""); // impossible user

	public final static UserKey SYSTEM = new UserKey(1, "system");
	public final static UserKey GUEST = new UserKey(2, "guest");
	public final static UserKey EVERYONE = new UserKey(3, "everyone");

	public final static UserKey[] INTERNAL = { UNDEFINED, SYSTEM, GUEST, EVERYONE };

	// ------------------------- creation routines -------------------------------

	public static UserKey createCurrent(String user_code) {
		// The current flag makes this key defined even with an empty code, because isDefined
		// checks it.
		return new UserKey(ID_UNDEFINED, user_code, true);
	}

	public static UserKey create(int user_id, String user_code) {
		// Returns the shared instance only when both id and code match, e.g. create(1, "system")
		// gives SYSTEM but create(1, "root") builds a new key.
		for (UserKey u : INTERNAL) {
			if (u.user_id == user_id && u.user_code.equals(user_code))
				return u;
		}

		return new UserKey(user_id, user_code);
	}

	public static UserKey createById(int user_id) {
		// Matches on id alone, so createById(2) returns GUEST with its code, while createById(5)
		// yields a new key with an empty code.
		for (UserKey u : INTERNAL) {
			if (u.getUserId() == user_id)
				return u;
		}

		return new UserKey(user_id, "");
	}

	public static UserKey createByCode(String user_code) {
		return new UserKey(ID_UNDEFINED, user_code);
	}

	public static UserKey toUserKey(UserKey uk) {
		// An exact UserKey is returned unchanged; a subclass instance is copied into a plain
		// UserKey with the same id and code, and the copy's current flag is false.
		if (uk == null || uk.getClass() == UserKey.class) {
			return uk;
		}
		return new UserKey(uk.user_id, uk.user_code);
	}

	// -------------------------------------------------------------------

	protected final int user_id;
	protected final String user_code;
	private final boolean current;

	protected UserKey(int user_id, String user_code) {
		this(user_id, user_code, false);
	}

	private UserKey(int user_id, String user_code, boolean current) {
		this.user_id = user_id;
		// Null becomes the empty string, so equals, hashCode and the length checks never see a
		// null code.
		this.user_code = user_code != null ? user_code : "";
		this.current = current;
	}

	// ------------------------- IUserKey implementations -------------------------------------------

	@Override
	public final int getUserId() {
		return user_id;
	}

	@Override
	public final String getUserCode() {
		return user_code;
	}

	@Override
	public final boolean isResolved() {
		return user_id != ID_UNDEFINED;
	}

	@Override
	public final boolean isDefined() {
		return user_id != ID_UNDEFINED || (user_code.length() > 0 || isCurrent());
	}

	@Override
	public final boolean isReferTo(IUserKey other) {
		// The branch follows this key only: when this is resolved, ids are compared, so an
		// unresolved other (id 0) never matches.
		return isDefined() && other != null && other.isDefined() &&
			(isResolved() ? user_id == other.getUserId() : user_code.equals(other.getUserCode()));
	}

	@Override
	public final boolean isSameUser(IUserKey other) {
		// Ids are compared only when both sides are resolved; otherwise codes decide, e.g. U#7
		// alice and U#0 alice count as the same user.
		return isDefined() && other != null && other.isDefined() &&
			(isResolved() && other.isResolved() ? user_id == other.getUserId() : user_code.equals(other.getUserCode()));
	}

	@Override
	public final boolean isInternalUser() {
		return user_id == GUEST.getUserId() || user_id == SYSTEM.getUserId() || user_id == EVERYONE.getUserId();
	}

	@Override
	public String toString() {
		return "U#" + user_id + " " + user_code;
	}

	@Override
	public final int hashCode() {
		return user_id ^ user_code.hashCode();
	}

	@Override
	public final boolean equals(Object obj) {
        if (this == obj)
            return true;
		if (!(obj instanceof UserKey))
			return false;
		UserKey uk = (UserKey) obj;
		return user_id == uk.user_id && user_code.equals(uk.user_code);
	}

	@Override
	public final boolean isCurrent() {
		return current;
	}

	public static String isValidUserCode(String user_code) {
		String s = CodeUtil.isValidString(user_code, MIN_USER_CODE_LENGTH, MAX_USER_CODE_LENGTH, false);
		return s == null ? null : "login name " + s;
	}

    public static String isValidPassword(String password) {
        if (password.length() < MIN_PASSWORD_LENGTH)
            return "password is too short";
        if (password.length() > MAX_PASSWORD_LENGTH)
            return "password is too long";
        // With the next check, only code points 32 through 255 are accepted.
        if (password.codePoints().anyMatch(c -> c < 32))
            return "password contains control symbol";
        if (password.codePoints().anyMatch(c -> c > 255))
            return "password contains non-ASCII symbol";
        return null;
    }

    public static String isValidRealName(String realName) {
        if (realName.length() > MAX_REAL_NAME_LENGTH)
            return "real name is too long";
        return null;
    }

    public static String isValidEmail(String email) {
        if (email.length() > MAX_EMAIL_LENGTH)
            return "email is too long";
        return null;
    }

    private static final String LOGIN_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=-._";
	private static final boolean[] LOGIN_CHARS = new boolean[128];

	static {
		for (char c : LOGIN_ALPHABET.toCharArray()) {
			LOGIN_CHARS[c] = true;
		}
	}

	public static String isValidNewUserCode(String user_code) {
		String s = UserKey.isValidUserCode(user_code);
		if (s != null)
			return s;

		for (int i = 0; i < user_code.length(); i++) {
			char c = user_code.charAt(i);
			// The bounds test comes first, so a character of 128 or above is rejected instead of
			// indexing past the 128-entry table.
			if (c >= LOGIN_CHARS.length || !LOGIN_CHARS[c])
				return "login name contains invalid character '" + c + "'";
		}

		return null;
	}

	public static String getRetryPassword(String prev_password, String new_password) {
		if (prev_password == null || prev_password.length() == 0)
			return new_password;
		if (new_password == null || new_password.length() == 0)
			return prev_password;

		String password = prev_password + PASSWORD_RETRY_SEPARATOR + new_password;
		// Keeps at most PASSWORD_RETRY_SAMPLES entries: "a\tb" plus "c" gives "a\tb\tc", which
		// splits into 3, so the text up to the first tab is cut, leaving "b\tc".
		while (password.split(PASSWORD_RETRY_SEPARATOR).length > PASSWORD_RETRY_SAMPLES)	// drop oldest password
			password = password.substring(password.indexOf(PASSWORD_RETRY_SEPARATOR) + 1);

		return password;
	}

	public final static UserKeyComparator COMPARATOR = new UserKeyComparator();

	public static class UserKeyComparator implements Comparator<UserKey> {
		@Override
		public int compare(UserKey o1, UserKey o2) {
			int id1 = o1.getUserId();
			int id2 = o2.getUserId();
			// Orders by id alone, so keys with equal ids and different codes compare as 0; the
			// three-way test avoids the overflow id1 - id2 could hit.
			return id1 < id2 ? -1 : id1 == id2 ? 0 : 1;
		}
	}
}
