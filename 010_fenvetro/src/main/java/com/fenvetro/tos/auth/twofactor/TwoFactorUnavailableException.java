package com.fenvetro.tos.auth.twofactor;

import com.fenvetro.security.auth.AuthException;

/**
 * An exception indicating that two-factor service is unavailable.
 */
public class TwoFactorUnavailableException extends AuthException {
    /**
     * Declares no constructors, so only the default no-argument one exists.
     */
    private static final long serialVersionUID = 6073009307037475678L;
}
