/*
 * Unchecked exception that carries only a message, with no cause constructor.
 */
package com.fenvetro.tos.api;

public class ServerShuttingDownException extends RuntimeException {
    private static final long serialVersionUID = -4474821023493682154L;

    public ServerShuttingDownException(String msg) {
        super(msg);
    }
}
