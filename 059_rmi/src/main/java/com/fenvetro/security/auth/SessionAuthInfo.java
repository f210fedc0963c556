package com.fenvetro.security.auth;

import java.io.Serializable;

/**
 * What the server answers when it opens a session; the client passes it on without reading it.
 */
public class SessionAuthInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
