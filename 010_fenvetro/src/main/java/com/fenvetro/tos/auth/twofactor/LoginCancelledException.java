package com.fenvetro.tos.auth.twofactor;

import com.fenvetro.security.auth.AuthException;

/**
 * An {@code AuthException} thrown when a login is cancelled before all the approvals
 * carried out as a part of two-factor authentication process are processed.
 */
public class LoginCancelledException extends AuthException {
}
