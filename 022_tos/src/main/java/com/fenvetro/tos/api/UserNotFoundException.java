package com.fenvetro.tos.api;

/**
 * No user matches the given key.
 */
public class UserNotFoundException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public UserNotFoundException(String msg) {
        super(msg);
    }
}
