/*
 * ApplicationException subtype with three constructors (no arguments, message only, cause only)
 * that adds no state of its own.
 */
package com.fenvetro.tos.api;

public class DrawingIndicatorViolationException extends ApplicationException {
	private static final long serialVersionUID = 1L;

	public DrawingIndicatorViolationException() {
	}

	public DrawingIndicatorViolationException(String msg) {
		super(msg);
	}

	public DrawingIndicatorViolationException(Throwable t) {
		super(t);
	}
}
