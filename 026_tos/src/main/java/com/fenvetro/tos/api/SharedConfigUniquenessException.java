/*
 * Reports a clash over the uniqueness of a shared configuration, built from a message and its
 * underlying cause.
 */
package com.fenvetro.tos.api;

public class SharedConfigUniquenessException extends ApplicationException {

	private static final long serialVersionUID = 8950703137920878091L;

	public SharedConfigUniquenessException(String msg, Throwable t) {
		super(msg, t);
	}

}
