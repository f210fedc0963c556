/*
 * OAuthException subtype built from a message alone, so its cause is always null.
 */
package com.fenvetro.tos.auth.oauth.exception;

public class TokenMismatchException extends OAuthException {
    private static final long serialVersionUID = 2877592665615906606L;


    public TokenMismatchException(String msg) {
        super(msg, null);
    }

}
