/*
 * A checked exception that does not extend AuthException, so callers must catch or declare it
 * separately.
 */
package com.fenvetro.tos.auth.oauth.exception;

public class NoAssociatedTosUserException extends Exception {
    private static final long serialVersionUID = -3249410871730515353L;


    public NoAssociatedTosUserException(String msg, Exception e) {
        super(msg, e);
    }

    public NoAssociatedTosUserException(String msg) {
        super(msg, null);
    }

}
