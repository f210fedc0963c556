package com.fenvetro.tos.util.delegate;

/**
 * A call that turns one argument into a value.
 */
public interface SingleArgDelegate<P, R> {
    R call(P arg);
}
