/*
 * Unchecked state exception that only wraps a cause.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class UnexpectedThinkScriptException extends IllegalStateException {
	public UnexpectedThinkScriptException(Throwable cause) {
		super(cause);
	}
}
