/*
 * Immutable snapshot of a user note identifier. Its three final fields are filled either from
 * separate values or from any other UserNoteIdentifier, so later changes to that source do not
 * reach this copy.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * Simple data holder for a user note identifier.
 */
public class SimpleUserNoteIdentifier implements UserNoteIdentifier, Serializable {
	private static final long serialVersionUID = -8693154987148458837L;
	
	private final int userNoteId;
	private final int accountId;
	private final boolean isNgOms;

	/**
	 * Reads each getter of the source once, at construction; a null source throws
	 * NullPointerException.
	 */
	public SimpleUserNoteIdentifier(UserNoteIdentifier userNoteIdentifier) {
		userNoteId = userNoteIdentifier.getUserNoteId();
		accountId = userNoteIdentifier.getAccountId();
		isNgOms = userNoteIdentifier.isNgOms();
	}

	public SimpleUserNoteIdentifier(int userNoteId, int accountId, boolean isNgOms) {
		this.userNoteId = userNoteId;
		this.accountId = accountId;
		this.isNgOms = isNgOms;
	}

	@Override
	public int getUserNoteId() {
		return userNoteId;
	}

	@Override
	public int getAccountId() {
		return accountId;
	}

	@Override
	public boolean isNgOms() {
		return isNgOms;
	}

}
