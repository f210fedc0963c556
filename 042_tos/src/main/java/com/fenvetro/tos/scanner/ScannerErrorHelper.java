package com.fenvetro.tos.scanner;

public class ScannerErrorHelper {
	public static final String PREFIX = "RESULT_ERROR";

	public static boolean isErrorSymbol(String symbol) {
		return symbol.startsWith(PREFIX);
	}

	/**
	 * @return error symbol after PREFIX (error text).
	 */
	public static String fetchErrorText(String symbol) {
		// Call only when isErrorSymbol is true; a shorter symbol throws
		// StringIndexOutOfBoundsException.
		return symbol.substring(PREFIX.length());
	}
}
