package com.fenvetro.tos.auth;

import java.io.Serializable;

/**
 * A secret, such as a password, that the client hands to the server's services.
 */
public class MaskedString implements Serializable {
    private static final long serialVersionUID = 1L;
}
