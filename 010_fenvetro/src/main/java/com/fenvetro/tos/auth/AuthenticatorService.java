package com.fenvetro.tos.auth;

/**
 * A remote service that authenticates users.
 */
public interface AuthenticatorService {
}
