package com.fenvetro.tos.auth.twofactor;

import com.fenvetro.security.auth.AuthException;

/**
 * An {@code AuthException} telling that the user must log in with two-factor authentication.
 */
public class TwoFactorMandatoryException extends AuthException {
    private static final long serialVersionUID = 1L;
}
