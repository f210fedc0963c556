/*
 * Application exception that only passes its message to ApplicationException.
 */
package com.fenvetro.tos.api;

public class AccountRisksReviewerMismatchException extends ApplicationException {

	public AccountRisksReviewerMismatchException(String message) {
		super(message);
	}
}
