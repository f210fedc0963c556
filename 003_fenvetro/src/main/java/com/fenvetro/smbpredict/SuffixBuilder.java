package com.fenvetro.smbpredict;

import java.util.Arrays;

class SuffixBuilder {
	private static final char[] WORD_DELIMS = " .,:?!&;()".toCharArray();

	static {
		// Sorting lets isWordDelimiter reject chars outside the first..last range before it scans.
		Arrays.sort(WORD_DELIMS);
	}

	private static boolean isWordDelimiter(char c) {
		if (c < WORD_DELIMS[0] || c > WORD_DELIMS[WORD_DELIMS.length - 1]) return false;
		for (char delim : WORD_DELIMS) {
			if (c == delim) return true;
		}
		return false;
	}

	public interface Handler {
		void handle(String suffix, int pos);
	}

	private Handler handler;

	SuffixBuilder(Handler handler) {
		this.handler = handler;
	}

	public void buildAll(String input, int maxLength) {
		int n = input.length();
		for (int j = 0; j < n; j++) {
			String suffix = input.substring(j, Math.min(j + maxLength, n));
			handler.handle(suffix, j);
		}
	}

	public void buildWorded(String input, int maxLength) {
		int j = 0; // begin of next word
		for (int i = 0; i < input.length(); i++) {
			int n = -1; // end of next word
			if (isWordDelimiter(input.charAt(i))) {
				if (i == j) {
					j++; // Skipping delimiters, this word is empty string.
					continue;
				}
				n = i;
			} else if (i == input.length() - 1) {
				n = input.length(); // End of string is the end of last word
			}
			if (n >= 0) {
				String suffix = input.substring(j, Math.min(n, j + maxLength));
				handler.handle(suffix, j);
				// next word is starting from the length of current word + 1 (word delimiter)
				j = i + 1;
			}
		}
	}

	public void buildWhole(String input, int maxLength) {
		handler.handle(input.substring(0, Math.min(input.length(), maxLength)), 0);
	}
}
