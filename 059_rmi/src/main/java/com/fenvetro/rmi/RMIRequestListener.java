package com.fenvetro.rmi;

/**
 * Hears a request complete, with its result or its error.
 */
@FunctionalInterface
public interface RMIRequestListener {
    void requestCompleted(RMIRequest<?> request);
}
