/*
 * Application exception for an operation on an account that does not exist; only the constructor
 * taking a message and account code records the code, so getAccountCode returns null after any
 * other constructor.
 */
package com.fenvetro.tos.api;

/**
 * Denotes attempt to perform operation with non existing account.
 */
public class AccountNotFoundException extends ApplicationException {
    private static final long serialVersionUID = 1090239397771026680L;

    private String accountCode;

    public AccountNotFoundException() {
    }

    public AccountNotFoundException(String msg) {
        super(msg);
    }

    public AccountNotFoundException(String msg, String accountCode) {
        super(msg);
        this.accountCode = accountCode;
    }

    public AccountNotFoundException(Throwable t) {
        super(t);
    }

    public AccountNotFoundException(String msg, Throwable t) {
        super(msg, t);
    }

    public String getAccountCode() {
        return accountCode;
    }
}
