package com.fenvetro.security.auth;

import java.io.Serializable;

/**
 * The network route on which a session was opened, as the server records it.
 */
public class Route implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The address the user really connected from, as the server saw it.
     */
    private String realIp;

    public String getRealIpString() {
        return realIp;
    }
}
