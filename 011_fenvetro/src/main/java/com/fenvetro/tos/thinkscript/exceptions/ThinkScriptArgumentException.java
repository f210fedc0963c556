/*
 * Argument errors for ThinkScript calculations, with static checks that bar-count lengths lie
 * between 1 and MAX_DEPTH; each failed check throws this exception with a message formatted from a
 * LocalizerHook template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class ThinkScriptArgumentException extends IllegalArgumentException {

	public static final String NOT_POSITIVE_LENGTH_MSG           = LocalizerHook.getString_u("toschart.thinkscript.exceptions.ThinkScriptArgumentException.NotPositiveLengthMsg", "Length must be positive.");
	public static final String NOT_POSITIVE_LENGTH_MSG_TEMPLATE  = LocalizerHook.getString_u("toschart.thinkscript.exceptions.ThinkScriptArgumentException.NotPositiveLengthMsgTemplate", "Length must be positive: %d");
	private static final String TOO_MANY_HISTORICAL_BARS           = LocalizerHook.getString_u("toschart.thinkscript.exceptions.ThinkScriptArgumentException.TooManyHistoricalBars", "Calculation involves too many historical bars (%1$d). Maximum allowed number is %2$d.");
	public static final int MAX_DEPTH = 2000; //historical bars for calculation

	private static final long serialVersionUID = -290798205233199788L;

	public ThinkScriptArgumentException(String message) {
		super(message);
	}

	public ThinkScriptArgumentException(Exception e) {
		super(e);
	}

	public ThinkScriptArgumentException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Fills the first placeholder with the requested bar count passed in and the second with
	 * MAX_DEPTH, so 2500 reports 2500 against 2000.
	 */
	public static String getOverflowMsg(int maxDepth) {
		return String.format(TOO_MANY_HISTORICAL_BARS, maxDepth, MAX_DEPTH);
	}

	/**
	 * Rejects zero and negatives, e.g. -3 gives "Length must be positive: -3".
	 */
	public static void validateLength(int length) throws ThinkScriptArgumentException {
		if (length < 1)
			throw new ThinkScriptArgumentException(String.format(NOT_POSITIVE_LENGTH_MSG_TEMPLATE, length));
	}

	/**
	 * Validates that length is positive and does not exceed MAX_DEPTH.
	 */
	public static void validateLengthBothWays(int length) throws ThinkScriptArgumentException {
		// Checked first, so a non-positive length gets the positive-length message rather than the
		// overflow one; 2000 passes, 2001 throws.
		validateLength(length);
		if (length > MAX_DEPTH)
			throw new ThinkScriptArgumentException(getOverflowMsg(length));
	}
}
