/*
 * An AuthException for migrated accounts, built from a message and, optionally, a causing
 * exception.
 */
package com.fenvetro.tos.auth.oauth.exception;

import com.fenvetro.security.auth.AuthException;

public class AccountsMigratedException extends AuthException {
    private static final long serialVersionUID = -3249410871730515353L;


    public AccountsMigratedException(String msg, Exception e) {
        super(msg, e);
    }

    /**
     * The one-argument form passes a null cause to the superclass.
     */
    public AccountsMigratedException(String msg) {
        super(msg, null);
    }

}
