package com.fenvetro.tos.auth.twofactor;

import com.fenvetro.security.auth.AuthException;

/**
 * An {@code AuthException} telling that the credentials were accepted and the login now waits for
 * the second factor's approval, which the client polls for.
 */
public class PollingException extends AuthException {
    private static final long serialVersionUID = 1L;
}
