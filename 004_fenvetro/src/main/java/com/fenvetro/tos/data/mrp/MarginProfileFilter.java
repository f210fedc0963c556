/*
 * Holds the search criteria for margin profiles: profile ids, a name pattern, an account flag, a
 * defaults flag and a clearing code. Instances are immutable and serializable, and can be built
 * only through the static factories. Each factory sets the criteria it needs and leaves the rest
 * as null, false or an empty id set.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.util.IntHashSet;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class MarginProfileFilter implements Serializable {
	private static final long serialVersionUID = 2696440967945759578L;

	private final IntHashSet ids;
	private final String namePattern;
	private final boolean forAccounts;
	private final boolean forDefaults;
	private final String clearingCode;

	/**
	 * Filters by name pattern only: no ids, neither the account nor the defaults flag, and no
	 * clearing code.
	 */
	public static MarginProfileFilter createByNamePattern(String namePattern) {
		return new MarginProfileFilter(namePattern, Collections.emptySet(), false, false, null);
	}

	public static MarginProfileFilter createByNamePattern(String namePattern, String clearingCode) {
		return new MarginProfileFilter(namePattern, Collections.emptySet(), false, false, clearingCode);
	}

	/**
	 * Same name-pattern filter, but with the account flag set.
	 */
	public static MarginProfileFilter createByAccountNamePattern(String namePattern) {
		return new MarginProfileFilter(namePattern, Collections.emptySet(), true, false, null);
	}

	public static MarginProfileFilter createByProfileIds(Collection<Integer> ids) {
		return new MarginProfileFilter(null, ids, false, false, null);
	}

	/**
	 * Pairs the given ids with the defaults flag, while createByProfileIds leaves that flag false.
	 */
	public static MarginProfileFilter createForDefaults(Collection<Integer> ids) {
		return new MarginProfileFilter(null, ids, false, true, null);
	}

	/**
	 * Sets the account flag and the clearing code, with no name pattern and no ids.
	 */
	public static MarginProfileFilter createForAccount(String clearingCode) {
		return new MarginProfileFilter(null, Collections.emptySet(), true, false, clearingCode);
	}

	@NotNull
	public static MarginProfileFilter createForAnyAccount() {
		// Differs from createForAccount only in passing an empty clearing code instead of a
		// caller's value.
		return createForAccount("");
	}

	private MarginProfileFilter(String namePattern, Collection<Integer> ids, boolean forAccounts, boolean forDefaults, String clearingCode) {
		// The ids collection must be non-null, which is why every factory without ids passes an
		// empty set rather than null.
		this.ids = new IntHashSet(ids); // defensive copy of the given ids
		this.namePattern = namePattern;
		this.forAccounts = forAccounts;
		this.forDefaults = forDefaults;
		this.clearingCode = clearingCode;
	}

	public String getClearingCode() {
		return clearingCode;
	}

	public Collection<Integer> getIds() {
		return ids;
	}

	public String getNamePattern() {
		return namePattern;
	}

	public boolean isForAccounts() {
		return forAccounts;
	}

	public boolean isForDefaults() {
		return forDefaults;
	}

	@Override
	public String toString() {
		return "MarginProfileFilter{" +
				"ids=" + ids +
				", namePattern='" + namePattern + '\'' +
				", forAccounts='" + forAccounts + '\'' +
				", forDefaults='" + forDefaults + '\'' +
				", clearingCode='" + clearingCode + '\'' +
				'}';
	}
}
