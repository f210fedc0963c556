package com.fenvetro.tos.api;

/**
 * {@code BalanceUpdateException} denotes error during saving balance update to persistent storage.
 */
public class BalanceUpdateException extends RuntimeException {
    private static final long serialVersionUID = 8640066031328150822L;

    /**
     * As a RuntimeException, this need not be declared by the methods that throw it.
     */
    public BalanceUpdateException(String message) {
        super(message);
    }
}
