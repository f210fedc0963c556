package com.fenvetro.rmi;

/**
 * Hears an endpoint connect and lose its connection.
 */
@FunctionalInterface
public interface RMIEndpointListener {
    void stateChanged(RMIEndpoint endpoint);
}
