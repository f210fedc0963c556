/*
 * ApplicationException subtype with empty, message, cause and message-plus-cause constructors,
 * each passing its arguments unchanged to the superclass.
 */
package com.fenvetro.tos.api;

public class DrawingSetNotFoundException extends ApplicationException {
	private static final long serialVersionUID = 1L;

	public DrawingSetNotFoundException() {
	}

	public DrawingSetNotFoundException(String msg) {
		super(msg);
	}

	public DrawingSetNotFoundException(Throwable t) {
		super(t);
	}

	public DrawingSetNotFoundException(String msg, Throwable t) {
		super(msg, t);
	}
}
