package com.fenvetro.security.auth.data;

import java.io.Serializable;

/**
 * The conditions by which the server selects sessions.
 */
public class AuthenticationInfoFilter implements Serializable {
    private static final long serialVersionUID = 1L;
}
