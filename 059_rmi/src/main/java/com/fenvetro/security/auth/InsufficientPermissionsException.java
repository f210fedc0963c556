package com.fenvetro.security.auth;

/**
 * The user lacks a permission the operation needs.
 */
public class InsufficientPermissionsException extends AuthException {
    private static final long serialVersionUID = 1L;

    private final String userFriendlyMessage;

    public InsufficientPermissionsException(String message, String userFriendlyMessage) {
        super(message);
        this.userFriendlyMessage = userFriendlyMessage;
    }

    /**
     * The text shown to the user, which unlike the message names no internals.
     */
    public String getUserFriendlyMessage() {
        return userFriendlyMessage;
    }
}
