/*
 * OAuthException subtype, so any handler that catches OAuthException also catches it; the
 * message-only form sets no cause.
 */
package com.fenvetro.tos.auth.oauth.exception;

public class OAuthResponseException extends OAuthException {
    private static final long serialVersionUID = -3249410871730515353L;

    public OAuthResponseException(String msg, Exception e) {
        super(msg, e);
    }

    public OAuthResponseException(String msg) {
        super(msg, null);
    }
}
