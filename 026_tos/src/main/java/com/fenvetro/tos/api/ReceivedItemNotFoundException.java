/*
 * This checked exception is raised when a user has no shared item under a given link, and its
 * message records both the link and the user.
 */
package com.fenvetro.tos.api;

public class ReceivedItemNotFoundException extends Exception {
	private static final long serialVersionUID = 8071524629873641178L;

	public ReceivedItemNotFoundException(String link, int userId) {
		super("There is no shared item with link = " + link + " for user = " + userId);
	}
}
