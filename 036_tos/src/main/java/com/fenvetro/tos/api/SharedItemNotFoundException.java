/*
 * Checked exception whose message names the missing shared item, either by its numeric id or by
 * its link string.
 */
package com.fenvetro.tos.api;

public class SharedItemNotFoundException extends Exception {
	private static final long serialVersionUID = 8071524629873641178L;

	public SharedItemNotFoundException(long itemId) {
		super("There is no shared item with id = " + itemId);
	}

	public SharedItemNotFoundException(String link) {
		super("There is no shared item with link = " + link);
	}
}
