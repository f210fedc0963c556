package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * A guest-pass user as the server lists it.
 */
public class GuestPassUserRecord implements Serializable {
    private static final long serialVersionUID = 1L;
}
