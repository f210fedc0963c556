/*
 * Reports a clash over user uniqueness and carries only a message.
 */
package com.fenvetro.tos.api;

public class UserUniquenessException extends ApplicationException {
	private static final long serialVersionUID = -967426720171095852L;

	public UserUniquenessException(String msg) {
		super(msg);
	}
}
