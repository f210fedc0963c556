/*
 * Script error carrying only a caller-supplied message.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class UnavailableScriptSourceException extends ScriptingException {
	public UnavailableScriptSourceException(String message) {
		super(message);
	}
}
