/*
 * Signals that no active service node was available to connect to.
 */
package com.fenvetro.tos.ui.net.connector;

import com.fenvetro.tos.ui.net.ConnectionException;

public class InactiveConnectorException extends ConnectionException {
    private static final long serialVersionUID = 8081852557891677912L;

    public InactiveConnectorException(String message) {
        super(message);
    }
}
