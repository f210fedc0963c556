/*
 * Signals that a requested client could not be found and carries only a message.
 */
package com.fenvetro.tos.api;

public class ClientNotFoundException extends ApplicationException {
	private static final long serialVersionUID = -775960577884664432L;

	public ClientNotFoundException(String msg) {
		super(msg);
	}
}
