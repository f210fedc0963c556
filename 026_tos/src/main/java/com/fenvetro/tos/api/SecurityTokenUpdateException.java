/*
 * Wraps a failure to update a security token. Its four constructors pass any message and cause
 * straight to ApplicationException.
 */
package com.fenvetro.tos.api;

public class SecurityTokenUpdateException extends ApplicationException {
	private static final long serialVersionUID = 0L;

	public SecurityTokenUpdateException() {
	}

	public SecurityTokenUpdateException(String msg) {
		super(msg);
	}

	public SecurityTokenUpdateException(Throwable t) {
		super(t);
	}

	public SecurityTokenUpdateException(String msg, Throwable t) {
		super(msg, t);
	}
}
