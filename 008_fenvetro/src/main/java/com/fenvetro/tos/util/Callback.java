package com.fenvetro.tos.util;

/**
 * Represents a simple callback.
 */
public interface Callback<P, R> {
    /**
     * Takes one parameter and returns one result; both types are chosen by the implementer.
     */
    R call(P parameter);
}
