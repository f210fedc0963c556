/*
 * OAuthException subtype for expired tokens, which can only be built with a message and a cause.
 */
package com.fenvetro.tos.auth.oauth.exception;

public class OauthExpiredTokenException extends OAuthException {
    private static final long serialVersionUID = 2877592665615906606L;


    public OauthExpiredTokenException(String msg, Exception e) {
        super(msg, e);
    }

}
