/*
 * Final ApplicationException subtype for custom calendar and event failures, built from a message
 * alone or a message and cause.
 */
package com.fenvetro.tos.api;

public final class CustomCalendarException extends ApplicationException {

	private static final long serialVersionUID = 8320176115210202995L;

	public CustomCalendarException(String message) {
		super(message);
	}

	public CustomCalendarException(String message, Throwable cause) {
		super(message, cause);
	}
}
