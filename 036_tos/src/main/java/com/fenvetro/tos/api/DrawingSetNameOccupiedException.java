/*
 * ApplicationException subtype offering empty, message, cause and message-plus-cause constructors,
 * each handing its arguments straight to the superclass.
 */
package com.fenvetro.tos.api;

public class DrawingSetNameOccupiedException extends ApplicationException {
	private static final long serialVersionUID = 1L;

	public DrawingSetNameOccupiedException() {
	}

	public DrawingSetNameOccupiedException(String msg) {
		super(msg);
	}

	public DrawingSetNameOccupiedException(Throwable t) {
		super(t);
	}

	public DrawingSetNameOccupiedException(String msg, Throwable t) {
		super(msg, t);
	}
}
