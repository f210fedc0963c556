/*
 * Checked exception for template errors that carries only a message.
 */
package com.fenvetro.tos.orders.template;

public class OrderTemplateException extends Exception {
	private static final long serialVersionUID = 8808710828369346891L;

	public OrderTemplateException(String message) {
		super(message);
	}

}
