package com.fenvetro.tos.thinkscript.exceptions;

/**
 * Argument exception subtype carrying only a caller-supplied message.
 */
public class ThinkScriptInterruptionException extends ThinkScriptArgumentException {
	public ThinkScriptInterruptionException(String message) {
		super(message);
	}
}
