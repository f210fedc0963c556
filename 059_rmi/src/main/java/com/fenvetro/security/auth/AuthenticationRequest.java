package com.fenvetro.security.auth;

import java.io.Serializable;

/**
 * A request to authenticate, which the client hands to the server's password service.
 */
public class AuthenticationRequest implements Serializable {
    private static final long serialVersionUID = 1L;
}
