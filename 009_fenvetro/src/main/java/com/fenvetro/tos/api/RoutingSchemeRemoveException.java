/*
 * Application exception, built from a message, for a routing scheme that cannot be removed.
 */
package com.fenvetro.tos.api;

public class RoutingSchemeRemoveException extends ApplicationException {
    private static final long serialVersionUID = -5560774876294065209L;

    public RoutingSchemeRemoveException(String message) {
        super(message);
    }
}
