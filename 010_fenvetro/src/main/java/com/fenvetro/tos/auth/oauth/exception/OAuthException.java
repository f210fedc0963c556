/*
 * Checked base exception for OAuth failures, taking a message and an optional cause that is null
 * when omitted.
 */
package com.fenvetro.tos.auth.oauth.exception;

public class OAuthException extends Exception {

    private static final long serialVersionUID = -3249410871730515353L;

    public OAuthException(String msg, Exception e) {
        super(msg, e);
    }

    public OAuthException(String msg) {
        super(msg, null);
    }

}
