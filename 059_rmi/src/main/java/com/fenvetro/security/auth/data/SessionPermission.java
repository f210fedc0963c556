package com.fenvetro.security.auth.data;

import java.io.Serializable;

/**
 * A permission granted to an authenticated session.
 */
public class SessionPermission implements Serializable {
    private static final long serialVersionUID = 1L;
}
