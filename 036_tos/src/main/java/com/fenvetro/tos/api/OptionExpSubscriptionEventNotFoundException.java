/*
 * Checked exception extending Exception directly, built from a message, a cause or both, and with
 * no no-argument constructor.
 */
package com.fenvetro.tos.api;

public class OptionExpSubscriptionEventNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public OptionExpSubscriptionEventNotFoundException(String msg) {
		super(msg);
	}

	public OptionExpSubscriptionEventNotFoundException(Throwable t) {
		super(t);
	}

	public OptionExpSubscriptionEventNotFoundException(String msg, Throwable t) {
		super(msg, t);
	}
}
