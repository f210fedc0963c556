/*
 * Script error carrying only a caller-supplied message.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class UnexpectedScriptingException extends ScriptingException {
	public UnexpectedScriptingException(String message) {
		super(message);
	}
}
