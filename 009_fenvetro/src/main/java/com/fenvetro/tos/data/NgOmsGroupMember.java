/*
 * Holds one group member as an ordered row of strings, read by position, with equality and hashing
 * over the row's contents.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Arrays;

public class NgOmsGroupMember implements Serializable {
	private static final long serialVersionUID = 4182845058421986724L;

	private final String[] values;

	public NgOmsGroupMember(String... values) {
		this.values = values;
	}

	/**
	 * An index outside the row throws ArrayIndexOutOfBoundsException.
	 */
	public String getMember(int i) {
		return values[i];
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NgOmsGroupMember))
			return false;
		NgOmsGroupMember other = (NgOmsGroupMember) obj;
		return Arrays.equals(values, other.values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}
}
