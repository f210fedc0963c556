package com.fenvetro.tos.util.delegate;

/**
 * A call without arguments that returns nothing.
 */
public interface NoArgsVoidDelegate {
    void call();
}
