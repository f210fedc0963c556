/*
 * Checked exception whose message states that no screenshot exists for the given numeric item id.
 */
package com.fenvetro.tos.api;

public class SharedItemScreenshotNotFoundException extends Exception {
	private static final long serialVersionUID = -4118534548176309427L;

	public SharedItemScreenshotNotFoundException(long itemId) {
		super("There is no screenshot for item with id = " + itemId);
	}
}
