/*
 * Static helpers for the suffix-array search: a case-sensitive common-prefix length, plus
 * case-insensitive ordering and prefix tests.
 */
package com.fenvetro.smbpredict;

// case-insensitive compares use plain Character.toUpperCase per char
class TextToolkit {
	public static int longestCommonPrefix(CharSequence s, int from, CharSequence s2, int from2) {
		int cur = from;
		int cur2 = from2;
		while (cur < s.length() && cur2 < s2.length()) {
			if (s.charAt(cur) != s2.charAt(cur2)) {
				break;
			}
			cur++;
			cur2++;
		}
		return cur - from;
	}

	public static int compare(CharSequence s, int from, CharSequence s2, int from2) {
		int n = Math.min(s.length() - from, s2.length() - from2);
		int i = from;
	int j = from2;
	while (n-- > 0) {
		char c1 = Character.toUpperCase(s.charAt(i++));
		char c2 = Character.toUpperCase(s2.charAt(j++));
		if (c1 != c2) {
			return c1 - c2;
		}
	}
	// Reached when either side is exhausted. It returns 1 if s still has characters, otherwise 0,
	// so s being a prefix of s2 counts as equal.
	return i < s.length() ? 1 : 0;
}

public static boolean isCaseInsensitivePrefix(CharSequence s, CharSequence prefixProbe) {
	int j = 0;
	int n = Math.min(s.length(), prefixProbe.length());
	for (; j < n; j++) {
		char c1 = Character.toUpperCase(s.charAt(j));
		char c2 = Character.toUpperCase(prefixProbe.charAt(j));
		if (c1 != c2) {
			break;
		}
	}
	return j == prefixProbe.length();
}

private TextToolkit() {
}
}
