/*
 * Checked exception carrying a message that describes an invalid model.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

public class InvalidModelException extends Exception {
	private static final long serialVersionUID = 1919326036129274458L;
	public InvalidModelException(String message) {
		super(message);
	}
}
