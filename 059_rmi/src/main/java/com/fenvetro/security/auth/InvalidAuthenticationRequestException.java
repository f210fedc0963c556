package com.fenvetro.security.auth;

/**
 * The authentication request itself was malformed.
 */
public class InvalidAuthenticationRequestException extends AuthException {
    private static final long serialVersionUID = 1L;

    public InvalidAuthenticationRequestException(String message) {
        super(message);
    }
}
