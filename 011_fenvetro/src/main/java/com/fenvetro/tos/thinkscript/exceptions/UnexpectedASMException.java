/*
 * Wraps an unexpected error together with the script text it occurred in.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class UnexpectedASMException extends RuntimeException {

	private static final long serialVersionUID = 1651072257509144718L;

	private String script;
	private Throwable error;

	public UnexpectedASMException(Throwable error, String script) {
		super(error);
		this.error = error;
		this.script = script;
	}

	@Override
	public String getMessage() {
		return error + " was detected in:\n\n" +
			script;
	}

	@Override
	public String toString() {
		return error.toString();
	}
}
