package com.fenvetro.tos.util.delegate;

/**
 * A call without arguments that produces a value.
 */
public interface NoArgsDelegate<R> {
    R call();
}
