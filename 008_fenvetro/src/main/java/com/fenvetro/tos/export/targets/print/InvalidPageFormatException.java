/*
 * Checked exception raised when the page is too small to hold any content.
 */
package com.fenvetro.tos.export.targets.print;

public class InvalidPageFormatException extends Exception {
	private static final long serialVersionUID = -3793371490046937022L;

	public InvalidPageFormatException(String msg) {
		super(msg);
	}
}
