package com.fenvetro.security.auth.data;

import java.io.Serializable;

/**
 * What the server knows of an authenticated session.
 */
public class AuthenticationInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
