package com.fenvetro.tos.api;

/**
 * Exception thrown when a request doesn't match the actual account state.
 */
public class AccountMismatchException extends ApplicationException {
}
