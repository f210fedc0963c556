package com.fenvetro.tos.auth;

import java.io.Serializable;

/**
 * A secret, such as a password, that the client hands to the server's services.
 */
public class MaskedString implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String value;

    public MaskedString(String value) {
        this.value = value;
    }

    /**
     * The secret itself, for the service that checks it.
     */
    public String getValue() {
        return value;
    }

    /**
     * Hides the secret: logs and messages show asterisks only.
     */
    @Override
    public String toString() {
        return "********";
    }
}
