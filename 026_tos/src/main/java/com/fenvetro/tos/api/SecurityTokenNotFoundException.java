package com.fenvetro.tos.api;

/**
 * We don't need this exception type anymore.
 */
@Deprecated
public class SecurityTokenNotFoundException extends ApplicationException {
	private static final long serialVersionUID = 0L;

	/**
	 * The private constructor means no code outside this class can create an instance.
	 */
	private SecurityTokenNotFoundException() {
	}
}
