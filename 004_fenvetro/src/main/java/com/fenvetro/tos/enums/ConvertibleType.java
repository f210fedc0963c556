/*
 * Maps a name to one of the listed conversion types by exact, case-sensitive name match.
 */
package com.fenvetro.tos.enums;

import org.apache.commons.lang3.StringUtils;

public enum ConvertibleType {
	UNKNOWN, // returned by find for non-empty unrecognized names
	B,
	C,
	H,
	I,
	N;
	
	public static ConvertibleType find(String name) {
		for (ConvertibleType type : ConvertibleType.values()) {
			if (StringUtils.equals(type.name(), name)) {
				return type;
			}
		}
		// StringUtils.equals is null-safe, so a null name scans without error; null or "" then
		// returns null, while any other unmatched text such as "X" returns UNKNOWN.
		return StringUtils.isNotEmpty(name) ? UNKNOWN : null;
	}
	
}
