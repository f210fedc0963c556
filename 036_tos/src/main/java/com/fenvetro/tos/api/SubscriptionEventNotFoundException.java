/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.fenvetro.tos.api;

public class SubscriptionEventNotFoundException extends Exception {
	private static final long serialVersionUID = -2549171436352287167L;

	public SubscriptionEventNotFoundException(String msg) {
		super(msg);
	}
}
